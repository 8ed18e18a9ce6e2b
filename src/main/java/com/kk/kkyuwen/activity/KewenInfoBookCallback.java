/*
 * Answers the two buttons of an OnlineDialog for KewenInfoActivity. The download choice builds a
 * key of "book" plus the cached current book's key and passes it to downloadKewenPackage. Both
 * choices then call fetchKewenInfo for the activity's current kewenIndex, so the text loads either
 * way.
 */
package com.kk.kkyuwen.activity;

import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.OnlineDialog;

class KewenInfoBookCallback implements OnlineDialog.OnlineDialogListener {
   final KewenInfoActivity activity;

   KewenInfoBookCallback(KewenInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDownloadClick() {
      Book book = UserManager.getDbCache(activity.activityContext);
      String bookPrefix = "book" + AppUtils.getBookKey(activity.activityContext, book);
      KewenInfoActivity.downloadKewenPackage(activity, bookPrefix);
      KewenInfoActivity.fetchKewenInfo(activity, activity.kewenIndex);
   }

   @Override
   public void onOnlineClick() {
      KewenInfoActivity.fetchKewenInfo(activity, activity.kewenIndex);
   }
}
