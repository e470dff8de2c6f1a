/*
 * Collects a phone number and a name and sends them, with the request id from the intent, as a
 * contact request. Pressing the button validates both fields; if both pass, the button is swapped
 * for a progress view and a worker thread loads a device id, stores it, runs the request
 * synchronously and reads its JSON answer. A status of "ok" shows the sent message, and any other
 * result goes through showError, which brings the button back on the UI thread. Editing either
 * field clears that field's error and hides the sent message.
 */
package main.java.org.fenromex.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;

import org.fenromex.ui.activity.AnimationActivity;
import org.fenromex.utils.rest.FinesApiRetrofit;
import main.java.org.fenromex.utils.kasko.KaskoRest;

import app.core.ImageUtils;
import common.LinkTracker;
import org.fenromex.utils.rest.RphApi;
import app.core.StringUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.fenromex.R;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityInsureCall extends AnimationActivity {
    /**
     * Errors for this phone field are shown on mailLayout, so the two are used as a pair.
     */
    EditText phoneInput;

    TextInputLayout mailLayout;

    View buttonsLayout;

    View callButton;

    View progressLayout;

    View messageSentLayout;

    TextInputLayout nameLayout;

    EditText nameInput;

    /**
     * идентификатор заявки
     */
    String requestId;

    /**
     * запомненное сообщение об ошибке
     */
    String phoneError = "";

    /**
     * запомненное сообщение об ошибке
     */
    String nameError = "";

    /**
     * Run by the subclass after the views are bound and after the saved errors are restored, so
     * those errors can be applied again here.
     */
    void setupViews() {
        LinkTracker.logInsureCallOpened();
        setHeader(getString(R.string.InsurePhoneTitle));
        // Any failure while tinting is ignored, so the rest of the setup still runs.
        try {
            // Красим progressbar
            ProgressBar progressView = (ProgressBar) findViewById(R.id.progress);
            // Below API 21 the drawable is wrapped so a tint can be applied; from API 21 a colour
            // filter is set on it directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Drawable wrapDrawable = DrawableCompat.wrap(progressView.getIndeterminateDrawable());
                DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getApplicationContext(), R.color.brownProgress));
                progressView.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
            } else {
                progressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.brownProgress), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
        }
        // Shows errors that were restored from saved state.
        if (!StringUtils.isEmpty(phoneError)) {
            mailLayout.setError(phoneError);
        }
        if (!StringUtils.isEmpty(nameError)) {
            nameLayout.setError(nameError);
        }
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone passes only when its text is exactly 16 characters long; 15 or 17 both
                // fail.
                if (phoneInput.getText().toString().length() != 16) {
                    // сообщение о некорректном номере телефона
                    phoneError = getString(R.string.InsurePhonePhoneError);
                    showPhoneError();
                    // The name is checked too, so both errors can appear at once.
                    validateName();
                } else if (validateName()) {
                    // все введено верно, отправляем заявку
                    LinkTracker.logInsureCallRequested();
                    // Both errors are cleared so that a saved state taken after sending does not
                    // bring them back.
                    phoneError = "";
                    nameError = "";

                    // меняем кнопку на прогрессбар
                    callButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);

                    // запрос deviceId и отправка контактов
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // получаем deviceId
                                String deviceId = RphApi.loadDeviceId(getApplicationContext());
                                FinesApiRetrofit.saveShortDeviceId(getApplicationContext(), deviceId, true);

                                Call<ResponseBody> requestContacts = KaskoRest.requestContacts(getApplicationContext(), phoneInput.getText().toString(), nameInput.getText().toString(), requestId, deviceId);
                                // A null call is handled as a failure.
                                if (requestContacts == null) {
                                    onCallFailed();
                                    return;
                                }
                                Response<ResponseBody> result = requestContacts.execute();
                                // обработка ответа
                                if (result == null || !result.isSuccessful() || result.body() == null) {
                                    onCallFailed();
                                    return;
                                }

                                // получаем сообщение от сервера в виде строки
                                try {
                                    JSONObject json = new JSONObject(result.body().string());
                                    // The status is compared without regard to case, so "OK"
                                    // passes too; a missing status is read as empty and fails.
                                    if (json.optString("status", "").equalsIgnoreCase("ok")) {
                                        LinkTracker.logInsureCallSuccess();
                                        Crashlytics.getInstance().answers.logCustom(new CustomEvent("\u0422\u0435\u043b\u0435\u0444\u043e\u043d \u0434\u043b\u044f \u041a\u0410\u0421\u041a\u041e \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d"));
                                        // скрываем progressbar и показываем изображение подтверждения
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // скрываем progressbar и показываем сообщение об отправке контактов
                                                progressLayout.setVisibility(View.GONE);
                                                messageSentLayout.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        return;
                                    }

                                    // An error_text from the server is shown as a toast, and an
                                    // empty or missing one gives the generic error dialog.
                                    String errorText = json.optString("error_text", "");
                                    if (StringUtils.isEmpty(errorText)) { // Непонятно, что это была за ошибка
                                        onCallFailed();
                                    } else {
                                        showError(errorText);
                                    }
                                } catch (JSONException e) {
                                    onCallFailed();
                                }

                            } catch (Throwable ignored) {
                                // Any exception or error from the device id, the request or
                                // reading the body ends in the generic failure.
                                onCallFailed();
                            }
                        }
                    }).start();
                }
            }
        });
        // Each edit clears a shown phone error and hides the sent message, which also brings the
        // call button back.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(phoneError)) {
                    phoneError = "";
                    clearPhoneError();
                }

                hideSentMessage();
            }
        });

        // Does the same for the name field and its error.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(nameError)) {
                    nameError = "";
                    clearNameError();
                }
                hideSentMessage();
            }
        });

    }

    /**
     * метод проверки текста в поле имени
     * @return true - если введено корректное имя, false в противном случае
     */
    private boolean validateName() {
        // An empty name sets and shows the error. A valid name does not clear an earlier error;
        // the text watcher does that on the next edit.
        if (StringUtils.isEmpty(nameInput.getText().toString())) {
            nameError = getString(R.string.InsurePhoneNameError);
            showNameError();
            return false;
        } else {
            return true;
        }
    }

    /** Если сейчас показывается сообщение об успешной отправке - скрыть его */
    private void hideSentMessage() {
        // Acts only while the sent message is visible, so typing during a request does not bring
        // the button back.
        if (messageSentLayout.getVisibility() == View.VISIBLE) {
            messageSentLayout.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        }
    }

    public void onCallFailed() {
        // An empty message makes showError use the generic dialog.
        showError("");
    }

    public void showError(final String message) {
        // проверяем соединение с интернетом
        if (ImageUtils.isOnline(getApplicationContext())) {
            LinkTracker.logInsureCallError();
        }

        // This method can be called from the worker thread, so view changes go through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // убираем progressbar, показываем кнопку
                progressLayout.setVisibility(View.GONE);
                callButton.setVisibility(View.VISIBLE);
                // если информация об ошибке не пришла с сервера
                if (StringUtils.isEmpty(message)) {
                    ImageUtils.showErrorDialog(getApplicationContext(), getString(R.string.CommonServerError), getString(R.string.CommonServerNetError));
                } else { // ошибка с описанием пришла с сервера
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /** метод, устанавливающий красную обводку на поле ввода телефона */
    private void showPhoneError() {
        // Sets the error text and turns the hint to the red style.
        mailLayout.setError(phoneError);
        setHintStyle(mailLayout, false);
    }

    // метод, убирающий красную обводку с поля ввода телефона
    private void clearPhoneError() {
        // Empties the error and puts the normal hint style back.
        mailLayout.setError("");
        setHintStyle(mailLayout, true);
    }

    /** метод, устанавливающий красную обводку на поле ввода имени */
    private void showNameError() {
        nameLayout.setError(nameError);
        setHintStyle(nameLayout, false);
    }

    // метод, убирающий красную обводку с поля ввода имени
    private void clearNameError() {
        nameLayout.setError("");
        setHintStyle(nameLayout, true);
    }

    // метод установки цвета для подсказки в поле ввода
    public void setHintStyle(final TextInputLayout textInputLayout, boolean ok) {
        int styleID;
        // true selects the normal hint style and false the red one; any exception from
        // setHintTextAppearance is ignored.
        if (ok) {
            styleID = R.style.TextInputLayoutHintText;
        } else {
            styleID = R.style.TextInputLayoutHintTextRed;
        }
        try {
            textInputLayout.setHintTextAppearance(styleID);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources resources = getApplicationContext().getResources();
        // The width is read from the resource that matches the new configuration.
        buttonsLayout.getLayoutParams().width = resources.getDimensionPixelSize(R.dimen.YellowBtnWidth);
    }

}
