/*
 * Shows a placeholder that offers either to download the dictionary app or to open it with the
 * current query text, depending on what AppUtils reports. refreshButtonState picks which of the
 * two buttons is visible from the install and version checks, and onClick carries out the tapped
 * action. The download path asks for confirmation over mobile data, downloads directly on other
 * connections, and shows a toast when offline. The downloading flag blocks repeat taps until
 * something resets it. Callers should call setNeedQueryText before the open button can be tapped,
 * and refreshButtonState whenever the install state may differ.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;

public class DetailNullView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept for inflation, the AppUtils and network checks, toasts and the confirm dialog.
     */
    Context context;

    private TextView kkdictNameView;
    private TextView downloadButton;
    private TextView openKkdictButton;

    /**
     * Set on the first download tap so that later taps only show a toast. It is cleared by
     * refreshButtonState when the download button is shown, by cancelling the mobile-data
     * dialog, and when no network is connected.
     */
    private boolean downloading;

    /**
     * Passed unchanged to openDictActivity on an open tap; it stays null until setNeedQueryText is
     * called.
     */
    private String needQueryText;

    public DetailNullView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DetailNullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Both constructors call this, so the three view fields are set before any other method runs;
     * inflating with this as root adds the layout's views as children of this LinearLayout.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detail_null_view, this);
        kkdictNameView = (TextView) findViewById(R.id.deatil_kkdict_name);
        downloadButton = (TextView) findViewById(R.id.detail_null_download_button);
        openKkdictButton = (TextView) findViewById(R.id.detail_null_open_kkdict_button);

        // onClick has no branch for this view, so taps on it do nothing.
        kkdictNameView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        openKkdictButton.setOnClickListener(this);
    }

    public void setNeedQueryText(String needQueryText) {
        this.needQueryText = needQueryText;
    }

    /**
     * Example: installed and supported shows only the open button; installed but unsupported, or
     * not installed, shows only the download button. Only these two buttons' visibility changes
     * here.
     */
    public void refreshButtonState() {
        if (AppUtils.isDictInstalled(context)) {
            if (AppUtils.isDictVersionSupported(context)) {
                downloadButton.setVisibility(View.GONE);
                openKkdictButton.setVisibility(View.VISIBLE);
            } else {
                // The download button is offered again, so a new tap must be able to start a
                // download instead of only showing the toast.
                downloading = false;
                downloadButton.setVisibility(View.VISIBLE);
                openKkdictButton.setVisibility(View.GONE);
            }
        } else {
            downloading = false;
            downloadButton.setVisibility(View.VISIBLE);
            openKkdictButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(openKkdictButton)) {
            AppUtils.openDictActivity(context, needQueryText);
        } else if (v.equals(downloadButton)) {
            // A download or confirmation is already under way; tapping again only shows this toast
            // and starts nothing.
            if (downloading) {
                Toast.makeText(context, R.string.package_downloading,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Set before the network checks so that taps while the dialog is open get the
                // toast; each branch below that does not download clears it again.
                downloading = true;
                // The mobile check comes first, so on mobile data the dialog is shown without
                // calling isNetworkConnected.
                if (NetworkStateChecker.isMobile(context)) {
                    // ask before downloading over mobile data
                    final ConfirmDialog confirmDialog = new ConfirmDialog(
                            context);
                    confirmDialog.setMessage(R.string.mobiledata_download_kkdict_package);
                    confirmDialog.setNegativeText(R.string.no);
                    confirmDialog.setPositiveText(R.string.yes);
                    confirmDialog
                            .setPositiveListener(new ConfirmDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick() {
                                    // downloading stays true after confirming, so later taps show
                                    // the toast until refreshButtonState offers the download
                                    // button again.
                                    AppUtils.downloadKkdict(context);
                                    confirmDialog.dismiss();

                                }
                            });
                    confirmDialog.setNegativeListener(new ConfirmDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick() {
                            downloading = false;
                            confirmDialog.dismiss();

                        }
                    });
                    confirmDialog.show();

                } else {
                    // Reached only when the connection is not mobile; a connected non-mobile
                    // network downloads at once without asking.
                    if (NetworkStateChecker.isNetworkConnected(context)) {
                        AppUtils.downloadKkdict(context);
                    } else {
                        downloading = false;
                        Toast.makeText(context,
                                R.string.trade_without_network,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
