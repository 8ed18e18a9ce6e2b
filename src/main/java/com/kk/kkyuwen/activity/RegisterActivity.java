/*
 * Runs a six-state wizard that reuses one main EditText for the phone, the code and the first
 * password. applyState lays out the screen for a state, and handleInput validates the input for
 * that state and sends it through send(), which sets processing and shows the spinner. Listener
 * classes holding this activity receive each response and can reach the package-visible fields
 * such as state, code and countdown. The phone accepted in step 1 and the code from step 2 are
 * sent again with every later request, so those steps must come first. A Timer running
 * ResendCountdownTask, with ResendCountdownHandler, drives the resend countdown. onDestroy sets
 * destroyed and cancels that Timer.
 */
package com.kk.kkyuwen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.PhoneResp;
import com.kk.kkyuwen.net.request.GetUserInfoDetailRequest;
import com.kk.kkyuwen.net.request.LoginRequest;
import com.kk.kkyuwen.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Register by phone (states 1 phone, 2 SMS code, 3 password twice) or reset the password (states
 * 4, 5, 6 alike). Both end logged in. The extra EXTRA_STATE picks 1 or 4.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the value 4 picks reset; any other value, or none, starts registration.
     */
    public static final String EXTRA_STATE = "state";
    static final String REGISTER_CODE_URL = "http://api.example/passport/register_code.do";
    static final String RESET_CODE_URL = "http://api.example/passport/reset_code.do";
    static final String VERIFY_URL = "http://api.example/passport/verify_code.do";
    static final String REGISTER_URL = "http://api.example/passport/register.do";
    static final String RESET_URL = "http://api.example/passport/reset_pwd.do";
    /** Seconds before the code may be sent again. */
    static final int RESEND_SECONDS = 60;

    View loadingImage;
    /**
     * Set by send() and refreshUserInfo(); while it is true, handleInput and the resend button do
     * nothing.
     */
    boolean processing;
    /**
     * States 4-6 map to steps 1-3 by subtracting 3, so state 5 is step 2, the code step of a
     * reset.
     */
    int state;
    /**
     * Empty until step 1 accepts a number; the resend button checks it, so no code is ever
     * requested for an empty phone.
     */
    String phone = "";
    /** The code verified in state 2 or 5, sent again with the password. */
    String code = "";
    /**
     * Seconds left on the resend countdown; startCountdown resets it to RESEND_SECONDS.
     */
    int countdown;
    /**
     * Kept so that starting a new countdown can cancel the one still running.
     */
    TimerTask timerTask;
    private Timer timer;
    Handler handler;
    Button resendButton;
    /**
     * Holds the phone, the code or the first password, depending on the step.
     */
    EditText phoneEdit;
    EditText secondPwdEdit;
    /**
     * Clears phoneEdit, whatever that field holds in the current step.
     */
    View passwordClearButton;
    View secondPwdClearButton;
    boolean destroyed;
    private TextView titleText, promptText;
    private Button nextButton;
    private View backButton, secondPwdLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        loadingImage = findViewById(R.id.requesting_image);
        backButton = findViewById(R.id.register_back_button);
        titleText = (TextView) findViewById(R.id.register_title_text);
        promptText = (TextView) findViewById(R.id.register_prompt_text);
        phoneEdit = (EditText) findViewById(R.id.register_input_edit);
        passwordClearButton = findViewById(R.id.register_input_clear);
        resendButton = (Button) findViewById(R.id.register_resend_button);
        secondPwdLine = findViewById(R.id.register_second_pwd_line);
        secondPwdEdit = (EditText) findViewById(R.id.register_second_pwd_edit);
        secondPwdClearButton = findViewById(R.id.register_second_pwd_clear);
        nextButton = (Button) findViewById(R.id.register_next_button);
        handler = new ResendCountdownHandler(this);
        phoneEdit.setOnEditorActionListener(new RegisterEditorActionListener(this));
        phoneEdit.addTextChangedListener(new RegisterTextWatcher(this));
        secondPwdEdit.setOnEditorActionListener(new RegisterSubmitActionListener(this));
        secondPwdEdit.addTextChangedListener(new RegisterPasswordWatcher(this));
        for (View v : new View[] {backButton, passwordClearButton, secondPwdClearButton, resendButton, nextButton}) {
            v.setOnClickListener(this);
        }
        // Extra 4 gives state 4; extra 2, 5 or none gives state 1, so a new screen always starts
        // at a phone step.
        state = getIntent().getIntExtra(EXTRA_STATE, 1) == 4 ? 4 : 1;
        applyState(state);
    }

    @Override
    protected void onDestroy() {
        // Set before the timer is cancelled, so code that still runs afterwards can tell the
        // screen is closing.
        destroyed = true;
        if (timer != null) {
            // Timer.cancel ends the Timer's thread and drops its scheduled tasks, which stops the
            // countdown ticks.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == passwordClearButton) {
            phoneEdit.setText("");
        } else if (v == secondPwdClearButton) {
            secondPwdEdit.setText("");
        } else if (v == resendButton) {
            // Ignored while a request is running or before any phone has been accepted.
            if (!processing && !TextUtils.isEmpty(phone)) {
                sendCode();
            }
        } else if (v == nextButton) {
            // The raw text is passed on; handleInput trims it.
            handleInput(phoneEdit.getText().toString());
        }
    }

    /** Past the first step, leaving asks first. */
    @Override
    public void onBackPressed() {
        // At step 1 of either flow the screen closes without asking.
        if (state == 1 || state == 4) {
            finish();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        // States 2 and 3 show the registration message, and 5 and 6 show the reset message.
        dialog.setMessage(state < 4 ? R.string.register_give_up : R.string.reset_pwd_give_up);
        dialog.setPositiveText(R.string.account_leave);
        dialog.setNegativeText(R.string.account_cancel);
        dialog.setPositiveListener(new RegisterFinishClickListener(this, dialog));
        dialog.setNegativeListener(new RegisterCloseClickListener(this, dialog));
        dialog.show();
    }

    /** Lays the screen out for a state: its title, prompt, input kind and buttons. */
    void applyState(int state) {
        // State 6 gives reset true and step 3, which shows the second password line and the
        // set-password button text.
        boolean reset = state >= 4;
        int step = reset ? state - 3 : state;
        titleText.setText(reset ? R.string.reset_pwd : R.string.register);
        secondPwdLine.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        resendButton.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        nextButton.setText(step == 3 ? R.string.set_pwd_auth : R.string.account_next);
        if (step == 1) {
            // The phone typed so far stays when switching between register and reset.
            promptText.setText(reset ? R.string.register_prompt_reset_pwd_text : R.string.register_prompt_text);
            phoneEdit.setHint(R.string.register_hint);
            phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            return;
        }
        // Steps 2 and 3 clear the field, so the phone or code from the step before is not taken as
        // the new value.
        phoneEdit.setText("");
        if (step == 2) {
            promptText.setText(R.string.auth_prompt_text);
            phoneEdit.setHint(R.string.auth_hint);
            phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            promptText.setText(reset ? R.string.reset_pwd_prompt_text : R.string.pwd_prompt_text);
            phoneEdit.setHint(reset ? R.string.reset_pwd_hint : R.string.pwd_hint);
            // The password variation masks the typed characters.
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            secondPwdEdit.setText("");
        }
    }

    /** Checks the main input for the current state and sends it. */
    void handleInput(String input) {
        if (processing) {
            return;
        }
        int step = state >= 4 ? state - 3 : state;
        input = input.trim();
        if (step == 1) {
            if (TextUtils.isEmpty(input)) {
                toast(R.string.register_input_null_prompt_text);
            } else if (!input.matches("1\\d{10}")) {
                toast(R.string.register_input_error_prompt_text);
            } else {
                // phone is stored only once it passes, and params() puts it into every later
                // request.
                phone = input;
                sendCode();
            }
        } else if (step == 2) {
            if (TextUtils.isEmpty(input)) {
                toast(R.string.auth_input_null_prompt_text);
            } else if (!input.matches("\\d{4,6}")) {
                toast(R.string.auth_input_null_short_prompt_text);
            } else {
                code = input;
                Map<String, String> params = params();
                params.put("code", code);
                send(VERIFY_URL, params, new RegisterVerifyResponseListener(this), new RegisterVerifyErrorListener(this));
            }
        } else {
            // The first password was trimmed above and this one is trimmed here, so outer spaces
            // never cause a mismatch.
            String second = secondPwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                toast(R.string.pwd_input_null_prompt_text);
            } else if (input.length() < 6) {
                toast(R.string.pwd_input_short_prompt_text);
            } else if (!input.equals(second)) {
                toast(R.string.pwd_input_execption_prompt_text);
            } else {
                Map<String, String> params = params();
                params.put("code", code);
                params.put("password", input);
                // Of the step-3 states, 3 registers and 6 resets the password.
                if (state == 3) {
                    send(REGISTER_URL, params, new PhoneRegisterResponseListener(this), new PhoneRegisterErrorListener(this));
                } else {
                    send(RESET_URL, params, new ResetPasswordResponseListener(this), new ResetPasswordErrorListener(this));
                }
            }
        }
    }

    /** Asks for an SMS code for the phone: to register in states 1-3, to reset in 4-6. */
    private void sendCode() {
        if (state < 4) {
            send(REGISTER_CODE_URL, params(), new RegisterCodeResponseListener(this), new RegisterCodeErrorListener(this));
        } else {
            send(RESET_CODE_URL, params(), new SmsCodeResponseListener(this), new RegisterErrorListener(this));
        }
    }

    private Map<String, String> params() {
        // A new map on each call, so keys added for one request never carry into another.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        return params;
    }

    private void send(String url, Map<String, String> params, Response.Listener<PhoneResp> listener,
            Response.ErrorListener errorListener) {
        // Busy is set and the spinner shown before the request is queued, so further taps are
        // ignored until processing is cleared.
        processing = true;
        loadingImage.setVisibility(View.VISIBLE);
        // Every phone step uses a LoginRequest, each with its own response and error listeners.
        RequestQueueManager.getQueue(this).add(new LoginRequest(url, params, listener, errorListener));
    }

    private void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** Counts RESEND_SECONDS down on the resend button, once a second. */
    void startCountdown() {
        // Cancelling the previous task keeps an older countdown from ticking alongside the new
        // one.
        if (timerTask != null) {
            timerTask.cancel();
        }
        // One Timer is reused across resends; onDestroy cancels it.
        if (timer == null) {
            timer = new Timer();
        }
        countdown = RESEND_SECONDS;
        timerTask = new ResendCountdownTask(this);
        // A delay of 0 makes the first tick run immediately, then one runs every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    void showAlreadyRegisteredDialog(String phone) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.register_is_already);
        dialog.setPositiveText(R.string.register_is_already_ok);
        dialog.setNegativeText(R.string.register_is_already_cancel);
        // Both buttons get listeners holding this activity and the dialog.
        dialog.setPositiveListener(new RegisterModeSwitchListener(this, dialog));
        dialog.setNegativeListener(new RegisterDismissListener(this, dialog));
        dialog.show();
    }

    void showResetAccountDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.reset_pwd_is_register_account);
        dialog.setPositiveText(R.string.register_right_now);
        dialog.setNegativeText(R.string.account_cancel);
        dialog.setPositiveListener(new RegisterNextClickListener(this, dialog));
        dialog.setNegativeListener(new RegisterCancelClickListener(this, dialog));
        dialog.show();
    }

    /** Fetches the profile of the user just logged in. */
    void refreshUserInfo() {
        // Uses the same busy flag and spinner as send(), with the profile URL from
        // PhoneLoginActivity.
        processing = true;
        loadingImage.setVisibility(View.VISIBLE);
        RequestQueueManager.getQueue(this).add(new GetUserInfoDetailRequest(PhoneLoginActivity.USER_INFO_URL,
                new UserInfoResponseListener(this), new UserInfoErrorListener(this)));
    }

    /**
     * As PhoneLoginActivity.handleExit: connect's first flag true means this device's data does
     * not join the account, so the positive button here is "don't merge".
     */
    void checkSyncAndFinish() {
        if (SyncHelper.getInstance(this).isConnected()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.sync_keep_old_data);
            // The button texts are swapped compared with PhoneLoginActivity.handleExit: here the
            // positive button drops and the negative button keeps.
            dialog.setPositiveText(R.string.sync_drop);
            dialog.setNegativeText(R.string.sync_keep);
            dialog.setPositiveListener(new RegisterDialogPositiveListener(this, dialog));
            dialog.setNegativeListener(new RegisterDialogNegativeListener(this, dialog));
            dialog.setOnCancelListener(new RegisterDialogCancelListener(this));
            dialog.show();
        } else {
            // When not connected, no dialog is shown; it connects with both flags false and closes
            // with RESULT_OK.
            SyncHelper.getInstance(this).connect(false, false);
            finishWithResult();
        }
    }

    void finishWithResult() {
        // When PhoneLoginActivity started this screen for REQUEST_ACCOUNT, RESULT_OK makes that
        // screen close as well.
        setResult(RESULT_OK);
        finish();
    }
}
