/*
 * Checks ImportContactsActivity's matching of phone contacts to users. Contacts is a
 * ContentProvider registered under the contacts authority; it answers every query with one row per
 * entry of its static NUMBERS list. The test fills that list with one unmatched number and 22
 * numbers typed with spaces whose digits equal users' stored phones. With READ_CONTACTS granted,
 * the import screen is opened from the search screen's entry and must list 20 matches, then 22
 * after load-more. Its first row's add button must then turn disabled and show the waiting text.
 */
package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FriendsSearchActivity;
import com.kk.kkyuwen.activity.ImportContactsActivity;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.view.MultiListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's contacts matched against the users, paged with load-more; a found user asked to be a friend. */
@RunWith(RobolectricTestRunner.class)
public class ImportContactsTest extends SocialTestBase {

    /** The host's contacts: phone numbers as people type them. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the provider that Robolectric creates and the test share one list. It
         * outlives a single test, which is why the test clears it first.
         */
        public static final List<String> NUMBERS = new ArrayList<String>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs as many values as there are columns, so this answers only queries whose
            // projection has one column.
            MatrixCursor c = new MatrixCursor(projection);
            for (String n : NUMBERS) {
                c.addRow(new Object[] {n});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsMatchedPagedAndAdded() {
        loggedIn(AccountApi.newUser("Me"));
        Contacts.NUMBERS.clear();
        // No user gets this number, so it must be left out of the matches.
        Contacts.NUMBERS.add("137-0000-9999");
        for (int i = 0; i < 22; i++) {
            // For example, at i = 0 the user's phone is 13700001000 and the contact reads 137 0000
            // 1000; they match only once the spaces are ignored.
            AccountApi.newUser("邻居" + i).phone = "1370000" + (1000 + i);
            Contacts.NUMBERS.add("137 0000 " + (1000 + i));
        }
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The permission is granted before the import screen is built, because that screen reads
        // the contacts.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS);
        FriendsSearchActivity search = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
        search.findViewById(R.id.add_friends_import_contacts_name).performClick();
        ImportContactsActivity a = Robolectric.buildActivity(ImportContactsActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        MultiListView list = (MultiListView) a.findViewById(R.id.import_contacts_list);
        waitFor(() -> list.getAdapter().getCount() == 20);
        // 1 plus 19 visible rows reaches the 20th of 20 rows, the end of the first page; the last
        // 2 matches follow.
        list.onScroll(list, 1, 19, 20);
        waitFor(() -> list.getAdapter().getCount() == 22);

        // getView makes a new row on each call. The following wait builds the row again, so it
        // passes only if the tap's result is kept in the adapter's data and not just in this row's
        // view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.import_contacts_item_add).performClick();
        waitFor(() -> !list.getAdapter().getView(0, null, list).findViewById(R.id.import_contacts_item_add).isEnabled());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("邻居0", ((TextView) row.findViewById(R.id.import_contacts_item_name)).getText().toString());
        assertEquals("等待验证", ((Button) row.findViewById(R.id.import_contacts_item_add)).getText().toString());
    }
}
