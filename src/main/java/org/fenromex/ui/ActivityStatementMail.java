/*
 * Lets the user request an email copy of a sent statement letter. initViews sets the header and
 * hands selectedItems to StatementHelper as cookies. Tapping the receipt button sends the letter
 * id and the normalized email through attachEmail as an asynchronous Retrofit call. A progress
 * dialog covers the request, and results are reported by toasts: success, the server's own text
 * for error codes under 200, or a generic message worded by network state.
 */
package main.java.org.fenromex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;

import org.fenromex.ui.activity.AnimationActivity;
import main.java.org.fenromex.data.items.statement.LetterUnit;
import main.java.org.fenromex.utils.StatementHelper;

import common.Analytics;
import app.core.NetworkInfo;
import common.ProgressDialogHelper;
import common.RateFormatter;
import app.core.StringUtils;
import app.core.ResourceUtils;

import org.fenromex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityStatementMail extends AnimationActivity {

    EditText emailInput;

    View contentLayout;

    /**
     * Letter whose id is sent with the email; when it is null, tapping the button shows the
     * generic error.
     */
    LetterUnit letter;

    /**
     * Handed to the helper as cookies in initViews, before any request is made.
     */
    HashSet<String> selectedItems;

    private StatementHelper statementHelper;

    private Context context;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        statementHelper = new StatementHelper(context);
        Analytics.statementMailOpened();
    }

    void initViews() {
        setHeader(getString(R.string.StatementAnswerHeader));
        statementHelper.setCookies(selectedItems);
    }

    /**
     * Only btnGetReceipt is handled; other ids do nothing.
     */
    void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetReceipt:
                String email = emailInput.getText().toString();
                // An empty address is turned away locally with a toast and no request.
                if (StringUtils.isEmpty(email)) {
                    ResourceUtils.showToast(context, context.getString(R.string.PaymentReceiptEmptyMail));
                } else {
                    if (letter != null) {
                        Call<StatementHelper.MailAnswer> call = statementHelper.attachEmail(context, letter.getId(), RateFormatter.normalize(email));
                        // With no call from the helper, nothing is sent and no progress appears.
                        if (call != null) {
                            showProgress();
                            Analytics.statementMailSendStarted();
                            call.enqueue(new Callback<StatementHelper.MailAnswer>() {
                                @Override
                                public void onResponse(Call<StatementHelper.MailAnswer> call, Response<StatementHelper.MailAnswer> response) {
                                    // Progress is dismissed on every response before the result is
                                    // examined.
                                    hideProgress();
                                    if ((response != null) && response.isSuccessful() && (response.body() != null)) {
                                        StatementHelper.MailAnswer answer = response.body();
                                        // Any status other than "ok" moves on to the error code.
                                        if (answer.getStatus().equals("ok")) {
                                            ResourceUtils.showToast(context, context.getString(R.string.StatementAnswerSuccess));
                                            Analytics.statementMailSent();
                                        } else {
                                            String errorCodeString = answer.getError_code();
                                            if (StringUtils.isEmpty(errorCodeString)) {
                                                showError();
                                            } else {
                                                // -1 marks a code that failed to parse. Example:
                                                // "120" with text "Invalid address" shows that text;
                                                // "120" with empty text, "404" or "x" show the
                                                // generic error.
                                                int errorCode = -1;
                                                try {
                                                    errorCode = Integer.parseInt(errorCodeString);
                                                } catch (NumberFormatException ignore) {

                                                }
                                                if (errorCode == -1) {
                                                    showError();
                                                } else {
                                                    String errorText = answer.getError_text();
                                                    if (StringUtils.isEmpty(errorText)) {
                                                        showError();
                                                    } else if (errorCode < 200) {
                                                        ResourceUtils.showToast(context, errorText);
                                                        // This branch logs the failure itself; the other
                                                        // error paths log it inside showError.
                                                        Analytics.statementMailFailed();
                                                    } else {
                                                        showError();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        showError();
                                    }
                                }

                                @Override
                                public void onFailure(Call<StatementHelper.MailAnswer> call, Throwable t) {
                                    hideProgress();
                                    showError();
                                }
                            });
                        }
                    } else {
                        showError();
                    }
                }

                break;
        }
    }

    /**
     * Dismisses any earlier progress dialog first, so only one is shown.
     */
    private void showProgress() {
        hideProgress();
        progressDialog = ProgressDialogHelper.show(this, R.string.PaymentReceiptProgressDialogText, false);
    }

    void hideProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    /**
     * The failure is logged even while the activity is finishing, and only the toast is skipped
     * then; the wording depends on whether NetworkInfo reports a connection.
     */
    public void showError() {
        Analytics.statementMailFailed();
        if (!isFinishing()) {
            String text;
            if (NetworkInfo.isConnected(context)) {
                text = context.getString(R.string.StatementAnswerFailDefault);
            } else {
                text = context.getString(R.string.StatementAnswerFailDefaultNet);
            }
            ResourceUtils.showToast(context, text);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // contentLayout is null until bound; once it is set, its width is taken again from
        // StatementWidth after each configuration change.
        if (contentLayout != null) {
            contentLayout.getLayoutParams().width = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.StatementWidth);
        }
    }
}
