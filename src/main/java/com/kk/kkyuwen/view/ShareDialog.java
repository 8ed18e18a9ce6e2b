/*
 * Title-less dialog of six share buttons that reports the chosen SharePlatform through
 * OnShareTargetListener and then closes. The constructor inflates the layout and wires all six
 * buttons to onClick, so the dialog is complete once built and show and dismiss only toggle its
 * visibility.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.ShareHelper.SharePlatform;

public class ShareDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private TextView weixinCircleButton;
    private TextView weixinButton;
    private TextView sinaWeiboButton;
    private TextView qzoneButton;
    private TextView tencentWeiboButton;
    private TextView qqButton;
    /**
     * Optional; when it is null, a click still dismisses the dialog without reporting a target.
     */
    private OnShareTargetListener callback;

    public interface OnShareTargetListener {
        void onShareTarget(SharePlatform target);
    }

    public ShareDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog);

        weixinCircleButton = (TextView) dialog.findViewById(R.id.relative_weixin_circle);
        weixinButton = (TextView) dialog.findViewById(R.id.relative_weixin);
        sinaWeiboButton = (TextView) dialog.findViewById(R.id.relative_sina_weibo);
        qzoneButton = (TextView) dialog.findViewById(R.id.relative_qzone);
        tencentWeiboButton = (TextView) dialog.findViewById(R.id.relative_tencent_weibo);
        qqButton = (TextView) dialog.findViewById(R.id.relative_qq);

        weixinCircleButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        sinaWeiboButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        tencentWeiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setCallback(OnShareTargetListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Starting at WEIXIN_CIRCLE means any view not matched below also reports that platform.
        SharePlatform target = SharePlatform.WEIXIN_CIRCLE;
        if (v.equals(weixinCircleButton)) {
            target = SharePlatform.WEIXIN_CIRCLE;
        } else if (v.equals(weixinButton)) {
            target = SharePlatform.WEIXIN;
        } else if (v.equals(sinaWeiboButton)) {
            target = SharePlatform.SINA;
        } else if (v.equals(qzoneButton)) {
            target = SharePlatform.QZONE;
        } else if (v.equals(tencentWeiboButton)) {
            // Tencent Weibo keeps the default target
        } else if (v.equals(qqButton)) {
            target = SharePlatform.QQ;
        }

        // The target is delivered before dismiss, so the listener runs while the dialog is still
        // showing.
        if (callback != null) {
            callback.onShareTarget(target);
        }

        dismiss();
    }
}
