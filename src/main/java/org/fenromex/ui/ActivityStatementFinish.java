/*
 * Runs the captcha step of sending a statement about a fine: it fetches a captcha for fineUid
 * through StatementHelper, shows it, and submits the typed answer. initViews is the entry point
 * once the views are bound; it restores any saved problem message, starts loadCaptcha and wires
 * the request button. Loading and submitting run as asynchronous Retrofit calls whose callbacks
 * switch between the captcha, the reload controls, an inline problem line and modal dialogs. The
 * shared captchaLoading flag blocks submission while a captcha is in flight, and captchaStatus
 * holds the problem text. A successful submit posts events and opens the send screen with the
 * returned letter and the helper's cookies.
 */
package main.java.org.fenromex.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog.Builder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import main.java.org.fenromex.activities.ActivityStatements;
import main.java.org.fenromex.data.items.statement.StatementAnswer;
import main.java.org.fenromex.utils.StatementHelper;

import common.Analytics;
import app.core.EventDispatcher;
import common.GibddIdReceivedEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import app.core.NetworkInfo;
import common.ProgressDialogHelper;
import com.bumptech.glide.request.RequestListener;
import common.StatementSentEvent;
import app.core.StringUtils;
import com.bumptech.glide.request.target.Target;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View fields stay null until the layout is bound, so showProblem, isInputValid and
 * onConfigurationChanged check for null before touching them.
 */
public class ActivityStatementFinish extends ActivityStatements {

    ImageView captchaImage;
    View captchaProgressView;
    View inputCaptchaLayout, requestButton, captchaReloadButton;
    EditText captchaInput;
    View loadingView;

    View mainCaptchaGroup;
    TextView problemText;

    TextView inputLabel;

    View statementContent;
    View reloadCaptchaIcon;

    private Context context;
    private StatementHelper statementHelper;

    /**
     * Text of the current inline problem, where empty means none is shown; initViews uses it to
     * decide whether the problem line starts visible, and clearProblem resets it.
     */
    String captchaStatus = "";

    /**
     * Fine identifier sent with submitLetter to fetch the captcha, and carried in
     * GibddIdReceivedEvent after a successful submit.
     */
    String fineUid;

    boolean pendingFlag = false;
    private ProgressDialog progressDialog;

    /**
     * Holds one modal dialog at a time: showDialog dismisses the previous one before replacing it,
     * and onDestroy dismisses whatever is left.
     */
    private Dialog alertDialog = null;

    /**
     * True from the moment a captcha request is enqueued until its response or failure arrives;
     * the request button refuses to submit while it is set.
     */
    private boolean captchaLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the helper, for resources and for Glide, while
        // dialogs are built with this activity as their context.
        context = getApplicationContext();
        statementHelper = new StatementHelper(context);
        Analytics.statementFinishOpened();
    }

    void initViews() {
        // FIT_XY stretches the captcha to the full width without keeping its aspect ratio.
        captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
        captchaImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        mainCaptchaGroup.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        ((TextView)findViewById(org.fenromex.R.id.tvCaptchaReqTime)).setText(org.fenromex.R.string.my_fines_request_captcha_time_long);

        // The cast requires inputCaptchaLayout to sit inside a LinearLayout; weight 1 lets it take
        // the remaining space along that parent's orientation.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) inputCaptchaLayout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.weight = 1.0f;

        captchaInput.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard acts like tapping the request button, validation included;
                // returning false leaves the event unconsumed, so the default IME action still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestButton.performClick();
                }
                return false;
            }
        });
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only typed text clears the problem: setCaptchaLoading empties the field with
                // setText(""), which has length zero and so leaves the message on screen.
                if (captchaInput.isFocused() && captchaInput.getText().length() > 0) {
                    clearProblem();
                }
            }
        });

        setHeader(getString(org.fenromex.R.string.StatementInitHeader));

        // captchaStatus survives recreation through the saved state, so a message shown before a
        // restart comes back here with the label in red.
        if (StringUtils.isEmpty(captchaStatus)) {
            problemText.setVisibility(View.GONE);
            inputLabel.setTextColor(ContextCompat.getColor(context, org.fenromex.R.color.accent));
        } else {
            problemText.setVisibility(View.VISIBLE);
            problemText.setText(captchaStatus);
            inputLabel.setTextColor(ContextCompat.getColor(context, org.fenromex.R.color.my_fines_red));
        }

        // The captcha request starts as soon as the views are ready, using the fineUid read from
        // the launching intent.
        loadCaptcha();

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input gives the wait message if a captcha is loading and the captcha error
                // otherwise; filled input while loading gives the wait message; only filled input
                // with no load running is sent.
                if (!isInputValid()) {
                    if (captchaLoading) {
                        captchaStatus = context.getString(org.fenromex.R.string.my_fines_wait_captcha_loading);
                    } else {
                        captchaStatus = context.getString(org.fenromex.R.string.my_fines_form_car_captcha_error);
                    }
                    showProblem(captchaStatus);
                } else {
                    if (captchaLoading) {
                        captchaStatus = context.getString(org.fenromex.R.string.my_fines_wait_captcha_loading);
                        showProblem(captchaStatus);
                    } else {
                        // When the helper returns no call, nothing is sent and no progress dialog
                        // appears.
                        Call<StatementAnswer> call = statementHelper.submitCaptcha(context, captchaInput.getText().toString());
                        if (call != null) {
                            showProgress();
                            call.enqueue(new Callback<StatementAnswer>() {
                                @Override
                                public void onResponse(Call<StatementAnswer> call, Response<StatementAnswer> response) {
                                    // A non-2xx response or an empty body goes to
                                    // onRequestFailure, which logs the failure, hides progress and
                                    // shows the generic error dialog.
                                    if ((response != null) && response.isSuccessful() && (response.body() != null)) {
                                        hideProgress();
                                        StatementAnswer answer = response.body();
                                        String status = answer.getStatus();
                                        // Success needs status "ok" and an empty captcha_error;
                                        // "ok" with a captcha_error shows that text in a dialog,
                                        // and any other status goes through handleErrorResponse.
                                        if ((!StringUtils.isEmpty(status)) && status.equals("ok")) {
                                            String captchaError = answer.getCaptcha_error();
                                            if (StringUtils.isEmpty(captchaError)) {
                                                // The gibdd id event is posted only when the letter
                                                // and its id are both present, whether or not the
                                                // next screen opens.
                                                if (answer.getLetter() != null) {
                                                    String gibddId = answer.getLetter().getId_from_gibdd();
                                                    if (!StringUtils.isEmpty(gibddId)) {
                                                        EventDispatcher.getDefault().post(new GibddIdReceivedEvent(fineUid, gibddId));
                                                    }
                                                }

                                                // When the activity is already finishing, the send
                                                // screen does not open and StatementSentEvent is not
                                                // posted; otherwise the helper's current cookies go
                                                // along with the letter.
                                                if (!isFinishing()) {
                                                    ActivityStatementSend_.builder(ActivityStatementFinish.this).withLetterUnit(answer.getLetter()).withCookies(statementHelper.getCookies()).start();
                                                    EventDispatcher.getDefault().post(new StatementSentEvent());
                                                }

                                            } else {
                                                Analytics.statementSendFailed();
                                                showDialog(captchaError);
                                            }
                                        } else{
                                            Analytics.statementSendFailed();
                                            handleErrorResponse(answer.getError_code(), answer.getError_text());
                                        }
                                    } else {
                                        onRequestFailure();
                                    }
                                }

                                @Override
                                public void onFailure(Call<StatementAnswer> call, Throwable t) {
                                    onRequestFailure();
                                }
                            });
                            // Logged after enqueue, and only when a request was actually made.
                            Analytics.statementSendStarted();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared by the transport-failure and bad-response paths of the submit callback.
     */
    private void onRequestFailure() {
        Analytics.statementSendFailed();
        hideProgress();
        showCaptchaError();
    }

    /**
     * The flag changes on the calling thread at once, while the view updates go through
     * runOnUiThread, which runs them immediately on the UI thread or posts them otherwise. Each
     * call, at start or end, empties the input, so an answer typed for an old captcha is not
     * carried over.
     */
    private void setCaptchaLoading(final boolean loading) {
        captchaLoading = loading;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    captchaInput.setText("");
                    captchaProgressView.setVisibility(loading ? View.VISIBLE : View.GONE);
                    captchaImage.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    public void loadCaptcha() {
        // With no call from the helper, the loading state is not entered and the screen stays as
        // it is.
        Call<StatementHelper.CaptchaAnswer> call = statementHelper.submitLetter(context, fineUid);
        if (call != null) {
            setCaptchaLoading(true);
            call.enqueue(new Callback<StatementHelper.CaptchaAnswer>() {
                @Override
                public void onResponse(Call<StatementHelper.CaptchaAnswer> call, Response<StatementHelper.CaptchaAnswer> response) {
                    // Loading is marked finished before the response is examined, so every branch
                    // below runs with captchaLoading already false.
                    setCaptchaLoading(false);
                    if ((response != null) && response.isSuccessful() && (response.body() != null)) {
                        StatementHelper.CaptchaAnswer answer = response.body();
                        String status = answer.getStatus();
                        String imageData = answer.getCaptcha_image();
                        // The image is used only with status "ok" and non-empty image data;
                        // otherwise the error code and text pick the message and the reload
                        // controls appear.
                        if ((!StringUtils.isEmpty(status)) && status.equals("ok") && (!StringUtils.isEmpty(imageData))) {
                            final String captchaError = answer.getCaptcha_error();
                            if (StringUtils.isEmpty(answer.getCaptcha_error())) {
                                // captcha_image arrives as Base64 text; Glide turns the decoded
                                // bytes into a bitmap for captchaImage.
                                byte[] imageBytes = Base64.decode(imageData, Base64.DEFAULT);
                                Glide.with(context).asBitmap().load(imageBytes).listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object s, Target<Bitmap> target, boolean isFirstResource) {
                                        Analytics.captchaLoadFailed();
                                        showCaptchaError();
                                        setControlsVisible(true);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        Analytics.captchaLoaded();
                                        return false;
                                    }
                                }).into(captchaImage);
                            } else {
                                // Here the server answered "ok" with image data but also a
                                // captcha_error, which is shown as it stands.
                                showDialog(captchaError);
                                setControlsVisible(true);
                            }
                        } else {
                            handleErrorResponse(answer.getError_code(), answer.getError_text());
                            setControlsVisible(true);
                        }
                    } else {
                        // A non-2xx response or an empty body ends in the generic error, with the
                        // reload controls shown.
                        onCaptchaLoadFailure();
                    }

                }

                @Override
                public void onFailure(Call<StatementHelper.CaptchaAnswer> call, Throwable t) {
                    Analytics.captchaLoadFailed();
                    onCaptchaLoadFailure();
                }
            });
        }
    }

    /**
     * Clears loading, shows the reload button and icon in place of the image and request button,
     * then shows the error dialog, whose wording depends on connectivity.
     */
    private void onCaptchaLoadFailure() {
        setCaptchaLoading(false);
        setControlsVisible(true);
        showCaptchaError();
    }

    // Codes under 200 show the server's text, anything else shows the generic error
    private void handleErrorResponse(String errorCodeString, String errorText) {
        // An empty code goes to the generic error without looking at the text.
        if (StringUtils.isEmpty(errorCodeString)) {
            showCaptchaError();
        } else {
            // -1 marks a code that failed to parse. Example: "150" with text "Bad captcha" shows
            // "Bad captcha", while "500", "abc", or "150" with empty text show the generic error.
            int errorCode = -1;
            try {
                errorCode = Integer.parseInt(errorCodeString);
            } catch (NumberFormatException ignore) {

            }
            if (errorCode == -1) {
                showCaptchaError();
            } else if (StringUtils.isEmpty(errorText)) {
                showCaptchaError();
            } else if (errorCode < 200) {
                showDialog(errorText);
            } else {
                showCaptchaError();
            }
        }
    }

    /**
     * Reached through the listeners bound to the reload button and icon; either one hides the
     * reload controls, brings back the image and request button, and fetches a fresh captcha.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case org.fenromex.R.id.captchaReloadButton:
            case org.fenromex.R.id.ivReloadCaptcha:
                setControlsVisible(false);
                loadCaptcha();
                break;
        }
    }

    /**
     * Also turns the input label from red back to the accent colour.
     */
    private void clearProblem() {
        captchaStatus = "";
        problemText.setText("");
        problemText.setVisibility(View.GONE);
        inputLabel.setTextColor(ContextCompat.getColor(context, org.fenromex.R.color.accent));
    }

    /**
     * Does nothing until the views are bound. It does not set captchaStatus, so only a message
     * that callers also store there is kept across recreation.
     */
    public void showProblem(final String s) {
        if (problemText != null && captchaInput != null && inputLabel != null) {
            problemText.setText(s);
            problemText.setVisibility(View.VISIBLE);
            inputLabel.setTextColor(ContextCompat.getColor(context, org.fenromex.R.color.my_fines_red));
        }
    }

    private boolean isInputValid() {
        // Valid only means non-empty text; whether the answer is right is left to the server.
        return !(captchaInput == null || captchaInput.getText() == null || StringUtils.isEmpty(captchaInput.getText().toString()));
    }
    /**
     * Any earlier progress dialog is dismissed first, so at most one is on screen.
     */
    protected void showProgress() {
        hideProgress();
        progressDialog = ProgressDialogHelper.show(this, org.fenromex.R.string.StatementProgressSend, false);
    }

    /**
     * Does nothing when no dialog exists or it is already gone, so every callback path can call
     * it.
     */
    protected void hideProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    public void hideDialog() {
        if ((alertDialog != null) && (alertDialog.isShowing())) {
            alertDialog.dismiss();
        }
    }

    /**
     * NetworkInfo.isConnected picks between two messages, so an offline device gets the no-network
     * wording.
     */
    public void showCaptchaError() {
        if (!isFinishing()){
            String text;
            if (NetworkInfo.isConnected(context)) {
                text = context.getString(org.fenromex.R.string.StatementSendCaptchaError);
            } else {
                text = context.getString(org.fenromex.R.string.StatementSendCaptchaErrorNoNet);
            }
            showDialog(text);
        }
    }

    /**
     * The previous dialog is dismissed even when the activity is finishing; the positive button
     * has no listener, so pressing it only closes the dialog.
     */
    public void showDialog(String text) {
        hideDialog();
        if (isFinishing()) {
            return;
        }
        Builder builder = new Builder(this);
        builder.setMessage(text);
        builder.setPositiveButton(context.getString(org.fenromex.R.string.common_clear_uc), null);
        alertDialog = builder.show();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the window goes away, so neither outlives the
        // activity.
        hideProgress();
        hideDialog();
        super.onDestroy();
    }

    /**
     * The flag refers to the reload controls: true shows the reload button and icon and hides the
     * request button and image, and false does the reverse. A failed load passes true, a reload
     * tap false.
     */
    public void setControlsVisible(boolean visible) {
        captchaReloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        reloadCaptchaIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        requestButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        captchaImage.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // statementContent is null until bound; after each configuration change the width is read
        // again from StatementWidth and applied.
        if (statementContent != null) {
            statementContent.getLayoutParams().width = getApplicationContext().getResources().getDimensionPixelSize(org.fenromex.R.dimen.StatementWidth);
        }
    }
}
