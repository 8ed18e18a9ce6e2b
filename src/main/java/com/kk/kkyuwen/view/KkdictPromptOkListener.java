package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;

/**
 * 下载词典应用
 */
class KkdictPromptOkListener implements View.OnClickListener {

    private final DetailCizuView host;
    private final ConfirmDialog dialog;

    KkdictPromptOkListener(DetailCizuView host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkStateChecker.isNetworkConnected(host.getContext())) {
            Toast.makeText(host.getContext(), R.string.trade_without_network, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        host.packageDownloading = true;
        AppUtils.downloadKkdict(host.getContext());
        dialog.dismiss();
    }
}
