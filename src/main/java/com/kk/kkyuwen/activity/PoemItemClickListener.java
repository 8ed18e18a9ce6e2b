/*
 * Opens KewenInfoActivity for a tapped row in KewenPoemListActivity. A toast refuses the tap when
 * the current book's file is missing and there is no network. Otherwise, only type-1 rows open the
 * detail screen, passing the grade and press ids, the unit name, the whole kewenList and the
 * text's index in it.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.PerformanceLogger;

class PoemItemClickListener implements AdapterView.OnItemClickListener {
   final KewenPoemListActivity activity;

   PoemItemClickListener(KewenPoemListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      KewenPoemListActivity.PoemRow item = (KewenPoemListActivity.PoemRow) adapterView.getItemAtPosition(position);
      String prefix = "book" + AppUtils.getBookKey(activity, activity.bookInfo);
      // The network check only applies when isDictFilePresent is false, so a device that is
      // offline can still open a book already on disk.
      if (!DownloadHelper.isDictFilePresent(prefix)) {
         if (!NetworkStateChecker.isNetworkConnected(activity)) {
            Toast.makeText(activity, R.string.poem_not_available, Toast.LENGTH_SHORT).show();
            return;
         }
      }

      // Type-0 rows are the unit title rows (see PoemScrollListener), so tapping them does
      // nothing.
      if (item != null && item.type == 1) {
         Intent intent = new Intent(activity, KewenInfoActivity.class);
         intent.putExtra("param_grade_id", activity.bookInfo.gradeId);
         intent.putExtra("param_press_id", activity.bookInfo.pressId);
         intent.putExtra("unit_name", item.kewen.mUnitName);
         intent.putParcelableArrayListExtra("kewen_list", activity.kewenList);
         intent.putExtra("kewen_list_index", activity.indexOfKewen(item.kewen));
         activity.startActivity(intent);
         PerformanceLogger.getInstance().logInserted("KewenPoemListActivity", "onItemClick");
      }
   }
}
