/*
 * Shows a list dialog of storage paths. Each row gives the path and either its formatted free
 * space or a cannot-write text. A click on a non-writable path is ignored. A click on a writable
 * one closes the dialog and hands the listener the path currently saved in SettingDao together
 * with the picked path. The adapter reads the same list that was given to the constructor.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.StorageManager;

import java.util.List;

/**
 * Lists the storages with their free space; picking a writable one hands the current and the
 * chosen root to the listener.
 */
public class DownloadPathDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface OnPathSelectedListener {
        void onPathSelected(String oldDir, String newDir);
    }

    private final List<StorageManager.StoragePath> paths;
    private OnPathSelectedListener listener;

    public DownloadPathDialog(Context context, List<StorageManager.StoragePath> paths) {
        super(context);
        this.paths = paths;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_path_popup);
        ListView list = (ListView) findViewById(R.id.download_path_list);
        list.setAdapter(new PathAdapter());
        list.setOnItemClickListener(this);
    }

    public void setOnPathSelectedListener(OnPathSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StorageManager.StoragePath path = paths.get(position);
        // A read-only row keeps the dialog open, so the user can pick another.
        if (!path.writable) {
            return;
        }
        dismiss();
        if (listener != null) {
            // The old path is read at click time, so the listener sees the setting before any
            // change it makes; picking the current root passes the same value twice.
            listener.onPathSelected(SettingDao.getSdcardPath(getContext()), path.path);
        }
    }

    private class PathAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given; a recycled row gets both of
            // its texts rewritten, so no stale value stays.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sdcard_item, parent, false);
            }
            StorageManager.StoragePath path = paths.get(position);
            ((TextView) convertView.findViewById(R.id.text_sdcard_path)).setText(path.path);
            TextView usage = (TextView) convertView.findViewById(R.id.text_usage_info);
            if (path.writable) {
                // The free size goes through Formatter into the string's format argument, giving a
                // size text such as 1.5 GB.
                usage.setText(String.format(getContext().getString(R.string.sdcard_avail_size_dialog),
                        Formatter.formatFileSize(getContext(), path.freeSize)));
            } else {
                usage.setText(R.string.sdcard_cannot_write);
            }
            return convertView;
        }
    }
}
