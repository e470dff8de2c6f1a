/*
 * Shows the user's push-notification settings in a list and saves changes to them. onCreate
 * restores two local flags, wires the views and buttons, and observes the view model's settings
 * LiveData. Every load or save result arrives through that observer, which switches on the
 * answer's status code and calls showLoading, postError, handleSettings or showToast. The loading,
 * error, tech-works and list frames are exclusive: showLoading, showTechWorks, showPushes and
 * postError each make one visible and hide the rest. handleSettings copies the server's per-type
 * flags into finesEnabled and salesEnabled and passes them to FinesPushHelper before filling the
 * adapter.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.fenromex.ui.activity.ActivityTechWorksAbstract;
import org.fenromex.ui.activity.AnimationActivity;
import org.fenromex.utils.rest.FinesApiRetrofit;

import common.Analytics;
import common.FinesPushHelper;
import common.NumberParser;
import common.PushSettingsAdapter;
import common.PushSettingsViewModel;
import common.PushTokenHelper;
import app.core.StringUtils;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import org.fenromex.R;

public class ActivityPushSettings extends ActivityTechWorksAbstract implements View.OnClickListener {


    public RecyclerView recyclerView;
    public PushSettingsAdapter adapter;

    public View loadingLayout;
    public TextView loadingTitle;

    public TextView errorDesc;
    public TextView errorTitle;
    public ImageView problemImage;
    public View errorView;
    public View techWorksFrame;

    public View framePushes;

    public Context appContext;

    public PushSettingsViewModel viewModel;

    /**
     * Local on/off flags for the two push types. They default to true, are seeded in onCreate from
     * saved state or preferences, and are overwritten by handleSettings when the server reports
     * the matching type.
     */
    public boolean finesEnabled = true;
    public boolean salesEnabled = true;



    @Override
    public void loadData() {
        // The loading frame is shown before the request, so the observer's later status decides
        // what replaces it.
        showLoading(R.string.PushSettingsLoading);
        viewModel.loadSettings(false);
    }

    @Override
    public void showTechWorks() {
        hideLoadingLayout(loadingLayout);
        framePushes.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        techWorksFrame.setVisibility(View.VISIBLE);
        onTechWorksShown();
    }

    public void showLoading(int stringId) {
        loadingTitle.setText(getString(stringId));
        showLoadingLayout(loadingLayout);
        errorView.setVisibility(View.GONE);
        framePushes.setVisibility(View.GONE);
        techWorksFrame.setVisibility(View.GONE);
    }

    public final void postError(final String errorMsg) {
        // Posting to errorView's queue makes this run on the UI thread whatever thread calls
        // postError. With an empty message the text depends on connectivity: online gives the
        // generic description with the alert icon, offline gives the no-connection icon, title and
        // description.
        errorView.post(new Runnable() {
            @Override
            public void run() {
                errorView.setVisibility(View.VISIBLE);

                // без текста ошибки показываем общее сообщение о проблеме с сетью
                if (StringUtils.isEmpty(errorMsg)) {
                    if (NumberParser.isOnline(appContext)) {
                        showErrorText(appContext.getString(R.string.NetworkMistakeDescCommon));
                    } else {
                        problemImage.setImageResource(R.drawable.ic_no_connect_svg);
                        errorTitle.setText(R.string.NetworkMistakeTitleNet);
                        errorDesc.setText(R.string.NetworkMistakeDescNet);
                    }
                } else {
                    showErrorText(errorMsg);
                }

                framePushes.setVisibility(View.GONE);
                hideLoadingLayout(loadingLayout);
                techWorksFrame.setVisibility(View.GONE);
            }
        });
    }

    public final void handleSettings(FinesApiRetrofit.PushSettings answer) {
        // Only the ids payment_date and sale_end are read, and a type listed twice leaves its last
        // value. A null answer or null type list skips the flag update but still shows the list
        // and hands the answer to the adapter.
        if (answer != null && answer.getTypes() != null) {
            for (FinesApiRetrofit.PushSettings.Types type : answer.getTypes()) {
                if ("payment_date".equals(type.getId())) {
                    finesEnabled = type.isEnabled();
                } else if ("sale_end".equals(type.getId())) {
                    salesEnabled = type.isEnabled();
                }
            }
            // Runs after the loop, so both flags are final when they are stored.
            FinesPushHelper.Companion.setPushesEnabled(getApplicationContext(), finesEnabled, salesEnabled);
        }
        showPushes();
        adapter.setSettings(answer);
    }

    public final void showToast(final String text) {
        // Skipped while the activity is finishing; the toast uses the application context.
        if (isFinishing()) return;
        Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
    }

    public void showErrorText(String errorText) {
        errorTitle.setText(R.string.NetworkMistakeTitle);
        errorDesc.setText(errorText);
        problemImage.setImageResource(R.drawable.ic_alert_circle_svg);
    }

    public final void showPushes() {
        framePushes.setVisibility(View.VISIBLE);
        hideLoadingLayout(loadingLayout);
        errorView.setVisibility(View.GONE);
        techWorksFrame.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                finish();
                return;
            case R.id.btnReload:
                showLoading(R.string.PushSettingsLoading);
                // Reload passes true to loadSettings, while loadData passes false.
                viewModel.loadSettings(true);
                return;
            case R.id.btnCheck:
                String token = PushTokenHelper.getToken(appContext);
                // Without a push token nothing is saved and no feedback is shown.
                if (StringUtils.isEmpty(token)) return;
                String oldData = adapter.getInitialSettings();
                String newData = adapter.getCurrentSettings(false);

                // No request is sent when there is no initial snapshot or the current settings
                // string equals it; the user still sees the success toast.
                if (StringUtils.isEmpty(oldData) || oldData.equals(newData)) {
                    showToast(getString(R.string.PushSettingsSuccess));
                    return;
                }

                viewModel.saveSettings(token, newData);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved instance state takes priority over preferences, so flags set by handleSettings
        // survive a recreation. The bundle keys differ from the preference keys.
        if (savedInstanceState != null) {
            finesEnabled = savedInstanceState.getBoolean("local_push_fines", true);
            salesEnabled = savedInstanceState.getBoolean("local_push_fines_sales", true);
        } else {
            SharedPreferences prefs = getSharedPreferences("local_push_fines", Context.MODE_PRIVATE);
            finesEnabled = prefs.getBoolean("local_push_fines_enabled", true);
            salesEnabled = prefs.getBoolean("local_push_sale_enabled", true);
        }
        appContext = getApplicationContext();
        setContentView(R.layout.activity_push_setting);
        setHeader(getString(R.string.PushSettingsHeader));

        loadingLayout = findViewById(R.id.loadingOfferLayout);
        loadingTitle = findViewById(R.id.tvLoadingTitle);

        AnimationActivity.initLoadingLayout(appContext, loadingLayout,
                getString(R.string.PushSettingsLoading));

        errorDesc = findViewById(R.id.tvErrorDesc);
        errorTitle = findViewById(R.id.tvErrorTitle);
        problemImage = findViewById(R.id.ivProblem);

        errorView = findViewById(R.id.error);
        techWorksFrame = findViewById(R.id.techWorksFrame);
        recyclerView = findViewById(R.id.rvPushes);

        framePushes = findViewById(R.id.framePushes);

        findViewById(R.id.btnCheck).setOnClickListener(this);
        findViewById(R.id.btnReload).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);

        Analytics.pushSettingsOpened();

        recyclerView.setLayoutManager(new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false));
        // The adapter starts empty and is filled by handleSettings.
        adapter = new PushSettingsAdapter(appContext, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // The provider scopes the view model to this activity, so it and its LiveData outlive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(PushSettingsViewModel.class);
        viewModel.getSettings().observe(this, new Observer<FinesApiRetrofit.PushSettings>() {
            @Override
            public void onChanged(FinesApiRetrofit.PushSettings answer) {
                // A null answer is handled like an empty error message, giving the
                // connectivity-based error screen.
                if(answer == null){
                    postError("");
                }else {
                    // Codes 1 and 4 show the loading frame with the load or save text, 2 is
                    // handled as loaded settings, 3 as a plain error, and 5 and 6 as a save result
                    // read from getServerAnswer.
                    switch (answer.getStatusCheck()) {
                        case 1:
                            showLoading(R.string.PushSettingsLoading);
                            return;
                        case 2:
                            List<FinesApiRetrofit.PushSettings.Types> types = answer.getTypes();
                            // The list is shown only for an ok status with a non-empty type list.
                            // An empty list gets the generic error, and a non-ok status or null
                            // list shows the server's error text.
                            if (types != null && "ok".equals(answer.getStatus())) {
                                if (types.size() > 0) {
                                    Analytics.pushSettingsLoaded();
                                    handleSettings(answer);
                                } else {
                                    postError("");
                                }
                            } else {
                                postError(answer.getErrorText());
                            }
                            break;
                        case 3:
                            postError("");
                            break;
                        case 4:
                            showLoading(R.string.PushSettingsSave);
                            break;
                        case 5:
                        case 6:
                            // ответ на сохранение обрабатывается, только пока список настроек скрыт
                            FinesApiRetrofit.ServerAnswer serverAnswer = answer.getServerAnswer();
                            if (framePushes.getVisibility() != View.VISIBLE) {
                                handleSettings(answer);
                            } else {
                                break;
                            }
                            // A missing server answer shows the generic save-failure toast.
                            if (serverAnswer == null) {
                                showToast(getString(R.string.PushSettingsMistake));
                            } else {
                                String toastString = "";

                                // On success the adapter's current settings are read again with
                                // true and the success text is used. Otherwise the server's error
                                // text is shown, falling back to the generic failure text when it
                                // is empty.
                                if ("ok".equals(serverAnswer.getStatus())) {
                                    adapter.getCurrentSettings(true);
                                    toastString = getString(R.string.PushSettingsSuccess);
                                    Analytics.pushSettingsSaved();
                                } else {
                                    toastString = serverAnswer.getError_text();

                                    if (StringUtils.isEmpty(toastString)) {
                                        toastString = ActivityPushSettings.this.getString(R.string.PushSettingsMistake);
                                    }
                                }
                                showToast(toastString);
                            }

                            // The status on the same object is set back to 2, so a later delivery
                            // of it goes through the load branch and does not repeat the save
                            // toast. When the list was visible, the earlier break skips this
                            // reset.
                            answer.setStatusCheck(2);

                            break;
                    }
                }
            }
        });
        checkTechWorks();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the flags under the same keys that onCreate reads from the bundle.
        outState.putBoolean("local_push_fines", finesEnabled);
        outState.putBoolean("local_push_fines_sales", salesEnabled);
    }

}
