/*
 * Edits dictation settings in a dialog. show makes a settings object from the given one and maps
 * it onto a seek bar and three radio groups. OK maps the controls back into that object, saves it
 * through SettingDao, dismisses and reports it as confirmed. Cancel or a back press cancels the
 * dialog and reports the same object as unconfirmed. show must run first, since both handlers fill
 * and report the object it creates.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.provider.SettingDao;

/**
 * 听写设置：速度（每笔的间隔）、词语个数、重复次数、听写方式。确定时保存。
 */
public class DictationSettingDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    public interface DictationSettingListener {
        void onSettingResult(SettingDao.DictationSettings settings, boolean confirmed);
    }

    /** 速度条：最慢 3000 ms 一笔，每格快 100 ms */
    static final int SLOWEST_INTERVAL = 3000;
    /**
     * Progress p means an interval of 3000 − 100·p ms: progress 10 gives 2000 ms, and a stored
     * interval of 2500 shows as progress 5.
     */
    static final int INTERVAL_STEP = 100;

    private final Context context;
    private final Dialog dialog;
    private final SeekBar intervalBar;
    private final RadioGroup expressionGroup, repeatGroup, typeGroup;
    private final View expressionLine, typeLine;
    private DictationSettingListener listener;
    private SettingDao.DictationSettings settings;

    private static final int[] EXPRESSION_IDS = {R.id.dictation_setting_expression_1,
            R.id.dictation_setting_expression_2, R.id.dictation_setting_expression_3};
    private static final int[] REPEAT_IDS = {R.id.dictation_setting_repeat_1,
            R.id.dictation_setting_repeat_2, R.id.dictation_setting_repeat_3};

    public DictationSettingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dictation_setting_dialog);
        dialog.setOnCancelListener(this);
        intervalBar = (SeekBar) dialog.findViewById(R.id.dictation_setting_interval_bar);
        expressionGroup = (RadioGroup) dialog.findViewById(R.id.dictation_setting_expression_group);
        repeatGroup = (RadioGroup) dialog.findViewById(R.id.dictation_setting_repeat_group);
        typeGroup = (RadioGroup) dialog.findViewById(R.id.dictation_setting_type_group);
        expressionLine = dialog.findViewById(R.id.dictation_setting_expression_line);
        typeLine = dialog.findViewById(R.id.dictation_setting_type_line);
        dialog.findViewById(R.id.dictation_setting_ok).setOnClickListener(this);
        dialog.findViewById(R.id.dictation_setting_cancel).setOnClickListener(this);
    }

    public void setListener(DictationSettingListener listener) {
        this.listener = listener;
    }

    public void show(SettingDao.DictationSettings current) {
        settings = new SettingDao.DictationSettings(current);
        intervalBar.setProgress((SLOWEST_INTERVAL - settings.interval) / INTERVAL_STEP);
        // clamp keeps counts outside 1..3 inside the arrays: a stored 0 checks the first button
        // and a stored 7 the third.
        expressionGroup.check(EXPRESSION_IDS[clamp(settings.expressionCount) - 1]);
        repeatGroup.check(REPEAT_IDS[clamp(settings.repeatNumber) - 1]);
        // Only the listen mode checks the dictation button; every other stored type checks the
        // expression button.
        typeGroup.check(settings.type == SettingDao.DICTATION_MODE_LISTEN
                ? R.id.dictation_setting_type_dictation : R.id.dictation_setting_type_expression);
        dialog.show();
    }

    /** 听写生词时没有“词语个数”和“听写方式” */
    public void hideExtraSettings(boolean hide) {
        int visibility = hide ? View.GONE : View.VISIBLE;
        expressionLine.setVisibility(visibility);
        typeLine.setVisibility(visibility);
    }

    private static int clamp(int n) {
        // Bounds n to 1..3, the number of radio buttons in each group.
        return Math.max(1, Math.min(3, n));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dictation_setting_ok) {
            settings.interval = SLOWEST_INTERVAL - intervalBar.getProgress() * INTERVAL_STEP;
            // indexOf returns 0 for an unknown id or for −1 (nothing checked), so such a group
            // saves as 1.
            settings.expressionCount = indexOf(EXPRESSION_IDS, expressionGroup.getCheckedRadioButtonId()) + 1;
            settings.repeatNumber = indexOf(REPEAT_IDS, repeatGroup.getCheckedRadioButtonId()) + 1;
            // Saving maps the dictation button back to listen and any other choice to write.
            settings.type = typeGroup.getCheckedRadioButtonId() == R.id.dictation_setting_type_dictation
                    ? SettingDao.DICTATION_MODE_LISTEN : SettingDao.DICTATION_MODE_WRITE;
            SettingDao.setDictationSettings(context, settings);
            // dismiss, unlike cancel, does not fire onCancel, so a confirm is reported once only.
            dialog.dismiss();
            if (listener != null) {
                listener.onSettingResult(settings, true);
            }
        } else {
            // cancel fires onCancel, which reports the unsaved settings with confirmed false; a
            // back press takes the same route.
            dialog.cancel();
        }
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (listener != null) {
            listener.onSettingResult(settings, false);
        }
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return 0;
    }
}
