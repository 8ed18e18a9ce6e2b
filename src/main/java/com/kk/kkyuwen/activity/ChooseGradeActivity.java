/*
 * Shows a list of twelve grade names, hands the chosen grade to EditActivity, then passes
 * EditActivity's answer back to its own caller. Tapping a row resolves the row's string resource,
 * starts EditActivity with type 3 and that name, and waits for a result. onActivityResult copies
 * the returned uclass extra into a RESULT_OK intent and finishes. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, closes the screen when the forced-offline
 * action arrives, and the back button simply finishes.
 */
package com.kk.kkyuwen.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseGradeActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Holds string resource ids, not text; the adapter and the row tags carry these ids and
     * resolve them only when a row is shown or chosen.
     */
    private List<Integer> gradeIds;
    private String selectedGrade;

    private TextView backButton;
    private ListView gradeList;

    private ForcedOfflineReceiver offlineReceiver;

    /**
     * The same code is used to start EditActivity and to match its result.
     */
    private final int requestCode = 1;
    private boolean itemClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_grade);

        backButton = (TextView) findViewById(R.id.choose_grade_back_button);
        gradeList = (ListView) findViewById(R.id.choose_grade_list_content);
        backButton.setOnClickListener(this);

        initGradeList();
        GradeAdapter adapter = new GradeAdapter();
        gradeList.setAdapter(adapter);

        registerOfflineReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterOfflineReceiver();
        super.onDestroy();
    }

    /**
     * This order is the display order: position 0 is the first grade and position 11 the twelfth.
     */
    private void initGradeList() {
        gradeIds = new ArrayList<Integer>();
        gradeIds.add(R.string.gradeid1_name);
        gradeIds.add(R.string.gradeid2_name);
        gradeIds.add(R.string.gradeid3_name);
        gradeIds.add(R.string.gradeid4_name);
        gradeIds.add(R.string.gradeid5_name);
        gradeIds.add(R.string.gradeid6_name);
        gradeIds.add(R.string.grade_7_name);
        gradeIds.add(R.string.grade_8_name);
        gradeIds.add(R.string.grade_9_name);
        gradeIds.add(R.string.grade_10_name);
        gradeIds.add(R.string.grade_11_name);
        gradeIds.add(R.string.grade_12_name);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so any returned intent with this request code is passed
        // on; a return without data leaves this screen open.
        if ((data != null) && (requestCode == this.requestCode)) {
            String uclass = data.getStringExtra("uclass");
            finishWithGrade(uclass);
        }
    }

    /**
     * The caller reads the grade under the same uclass key that EditActivity used.
     */
    private void finishWithGrade(String grade) {
        Intent data = new Intent();
        data.putExtra("uclass", grade);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void registerOfflineReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_forced_offline");
        offlineReceiver = new ForcedOfflineReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                offlineReceiver, filter);
    }

    private void unregisterOfflineReceiver() {
        if (offlineReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    offlineReceiver);
        }
    }

    private class ForcedOfflineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // Only the registered action finishes the screen; the string matches the filter set up
            // in registerOfflineReceiver.
            if (data.getAction()
                    .equals("broadcast_forced_offline")) {
                finish();
            }
        }
    }

    private class GradeAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return gradeIds.size();
        }

        @Override
        public Object getItem(int position) {
            return gradeIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list is fixed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position > gradeIds.size()) {
                return null;
            }
            int gradeId = gradeIds.get(position);
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.location_item_view, null);
            TextView name = (TextView) view
                    .findViewById(R.id.location_item_name);
            View line = view.findViewById(R.id.location_item_line);
            line.setOnClickListener(this);
            // The tag carries the string resource id, so onClick can look up the grade text.
            line.setTag(gradeId);

            // setText with an int loads the string resource that has that id.
            name.setText(gradeId);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The flag is raised while this handler starts EditActivity and is dropped before the
            // handler returns.
            if (!itemClicked) {
                itemClicked = true;
                int gradeId = (Integer) v.getTag();
                selectedGrade = getResources().getString(gradeId);
                Intent intent = new Intent(ChooseGradeActivity.this,
                        EditActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("Grade", selectedGrade);
                startActivityForResult(intent, requestCode);
                itemClicked = false;
            }
        }
    }
}
