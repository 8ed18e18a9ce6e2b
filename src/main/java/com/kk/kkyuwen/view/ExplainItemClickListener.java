/*
 * Opens a detail activity for a tapped row of an explanation list, passing the row's title and
 * content as intent extras.
 */
package com.kk.kkyuwen.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.kkyuwen.activity.KewenExplainInfoNodeActivity;
import com.kk.kkyuwen.db.book.ExplainDao;

class ExplainItemClickListener implements AdapterView.OnItemClickListener {
    final KewenExplainView owner;

    ExplainItemClickListener(KewenExplainView view) {
        owner = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter item is cast to ExplainRow, so the list's adapter must hold ExplainRow items
        // or the cast throws; a null item opens nothing.
        ExplainDao.ExplainRow info = (ExplainDao.ExplainRow)parent.getItemAtPosition(position);
        if (info != null) {
            Intent intent = new Intent(owner.context, KewenExplainInfoNodeActivity.class);
            intent.putExtra("param_kewen_explain_node_title", info.title);
            intent.putExtra("param_kewen_explain_node_content", info.content);
            owner.context.startActivity(intent);
        }
    }
}
