/*
 * Shows the user's payment history and switches the screen between a progress bar, an error block,
 * an empty message, the list and a maintenance frame. Loading starts in getActivityTitle, which
 * takes the stored device id or, when none is stored, requests one on a background thread, saves
 * it and posts it on the event bus before calling fetchFines. fetchFines sends an asynchronous
 * request, matches each payment's status codes against the status table in the answer, and ends in
 * showFines, showEmpty or showError. The view fields are filled by the subclass ActivityHistory_
 * before setupViews runs, so no method that touches views may run earlier.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.uxcam.UXCam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.fenromex.ui.activity.ActivityTechWorksAbstract;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.PaidFine;
import org.fenromex.utils.rest.FinesApiRetrofit;

import common.ApiErrors;
import de.greenrobot.event.EventBus;
import common.CommonUtils;
import app.core.DeviceIdEvent;
import common.LinkTracker;
import common.NetworkUtils;
import common.PaymentHistoryAdapter;
import common.ServerApi;
import app.core.StringUtils;
import common.SupportChat;

import org.fenromex.R;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityHistory extends ActivityTechWorksAbstract {

    /**
     * The view fields below are left null here and are assigned by the subclass's onViewChanged
     * from the layout ids.
     */
    View progressBar;

    RecyclerView historyList;

    View mistakeLayout;

    View emptyLayout;

    View retryButton;

    TextView problemText;

    TextView emptyText;

    View emptyHistoryLayout;

    View techWorksFrame;

    /**
     * An empty string means no device id is known yet, which is the case getActivityTitle checks
     * for; the subclass writes this value to saved state and reads it back.
     */
    String deviceId = "";

    private Context context;
    private PaymentHistoryAdapter adapter;

    /**
     * A single list instance: fetchFines clears and refills it on each good answer, and showFines
     * hands this same instance to the adapter.
     */
    private ArrayList<PaidFine> fines = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views do not exist yet at this point, because the subclass sets the layout only after
        // this onCreate returns.
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        LinkTracker.logHistoryOpened();
        UXCam.addTagWithProperties("\u041e\u0442\u043a\u0440\u044b\u0442\u0430 \u0438\u0441\u0442\u043e\u0440\u0438\u044f \u043f\u043b\u0430\u0442\u0435\u0436\u0435\u0439");
    }

    /**
     * Called by the subclass once the layout is bound. It installs an adapter over an empty list,
     * wires the retry button, and shows the progress bar before handing over to the inherited
     * applyState.
     */
    void setupViews() {
        // Настройка actionBar
        setupActionBar(getString(R.string.FinesHistoryTitle));

        // создаем адаптер
        adapter = new PaymentHistoryAdapter(this, new ArrayList<PaidFine>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(layoutManager);

        // задаем адаптер
        historyList.setAdapter(adapter);

        // Retry first shows the progress bar and then hands over to the inherited resetState.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                resetState();
            }
        });

        showLoading();

        applyState();
    }

    /**
     * метод получения списка платежей
     */
    public void getActivityTitle() {
        // запустим прогрессбар
        showLoading();

        // попробуем загрузить данные
        deviceId = CommonUtils.getDeviceId(context);
        // An empty id means none is stored, so one is requested from ServerApi on a separate
        // thread; a stored id skips that step.
        if (deviceId.equals("")) {
            // запрос deviceId
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // получаем deviceId
                        deviceId = ServerApi.requestDeviceId(getApplicationContext());
                        // The new id is stored and posted as a DeviceIdEvent before the history
                        // request uses it.
                        FinesApiRetrofit.storeShortDeviceId(getApplicationContext(), deviceId, false);
                        EventBus.getDefault().post(new DeviceIdEvent(deviceId));


                        // получаем список платежей
                        fetchFines();
                    } catch (ApiErrors.ResourceException e) {
                       // If the id request fails, no history request is made. showError posts its
                       // view changes, so calling it from this worker thread is allowed.
                       showError();
                    }
                }
            }).start();
        } else {
            // A known id goes straight to the history request.
            fetchFines();
        }
    }

    /**
     * метод для показа сообщения об ошибке
     */
    public void showError() {
        // Posting to the view lets callers on any thread use this method. The message text is
        // picked by checking connectivity at the moment the posted code runs.
        mistakeLayout.post(new Runnable() {
            @Override
            public void run() {
                mistakeLayout.setVisibility(View.VISIBLE);
                // Проверка подключения к интернету
                if (NetworkUtils.isOnline(context)) {
                    // есть интернет - обычная ошибка
                    problemText.setText(R.string.FinesHistoryMistake);
                } else {
                    // нет интернета - ошибка сети
                    problemText.setText(R.string.FinesHistoryMistakeNet);
                }

                // спрячем ненужные View
                historyList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        });
    }

    // получение списка платежей
    public void fetchFines(){
        // enqueue runs the request asynchronously; on Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so they may touch views directly.
        FinesApiRetrofit.getPaymentHistory(context, deviceId).enqueue(new retrofit2.Callback<FinesApiRetrofit.HistoryFinesInfo>() {
            @Override
            public void onResponse(Call<FinesApiRetrofit.HistoryFinesInfo> call, Response<FinesApiRetrofit.HistoryFinesInfo> response) {
                // Получили ответ от сервера
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    // ответ не получен - показать ошибку
                    showError();
                    // A missing response, a non-2xx code and an empty body all lead to the same
                    // error screen.
                    return;
                }

                FinesApiRetrofit.HistoryFinesInfo historyFinesInfo = response.body();
                // Only a body whose status equals "ok" exactly is shown; any other status gives
                // the error screen.
                if (historyFinesInfo != null && historyFinesInfo.status.equals("ok")) {

                    // If the activity is already closing when the answer arrives, the views are
                    // left untouched.
                    if (isFinishing()) {
                        return;
                    }

                    // Clearing first stops a repeated load from appending to the earlier results.
                    fines.clear();
                    fines.addAll(Arrays.asList(historyFinesInfo.fines));
                    if (fines.size() > 0) {

                        // Добавляем статус к каждому штрафу
                        final HashMap<String, MyFineInfo.Statuses> finalStatuses = historyFinesInfo.statuses;
                        // statuses maps status codes to full status objects. Codes that are empty
                        // or not in the map are dropped; for example, codes ["a", "", "x"] with a
                        // map that holds only "a" give a one-item list. A null map leaves every
                        // payment unchanged.
                        if (finalStatuses != null) {
                            for (PaidFine fine : fines) {
                                List<MyFineInfo.Statuses> statuses = new ArrayList<>();
                                List<String> stringStatuses = fine.getStatuses();
                                if (stringStatuses != null && stringStatuses.size() > 0) {
                                    for (String st : stringStatuses) {
                                        if (!StringUtils.isEmpty(st)) {
                                            MyFineInfo.Statuses status = finalStatuses.get(st);
                                            if (status != null) {
                                                statuses.add(status);
                                            }
                                        }
                                    }
                                    // Reached only when the payment has at least one code, and it
                                    // is called even if all of them were dropped, so the payment
                                    // then gets an empty list.
                                    fine.setStatusesFull(statuses);
                                }
                            }
                        }

                        // Получили список платежей, можно его выводить на экран
                        showFines(fines);
                    } else {
                        // платежей нет
                        showEmpty();
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<FinesApiRetrofit.HistoryFinesInfo> call, Throwable t) {
                // Network errors and failures to convert the body both end up here.
                showError();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_fines_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help opens the support chat when it is available, and otherwise the support questions
        // screen with dialog code 3.
        switch (item.getItemId()) {
            case R.id.action_help:
                if (SupportChat.isAvailable(getApplicationContext())) {
                    SupportChat.open(this, null, null);
                } else {
                    ActivitySupportQuestions_.intent(this).setDialogCode(3).start();
                }
                return true;
            case android.R.id.home:
                // The up arrow is passed to the inherited onHomePressed.
                onHomePressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * метод для вывода данных о платежах на экран
     */
    public void showFines(ArrayList<PaidFine> fines) {
        // The adapter keeps this exact list instance, so later changes to fines appear after the
        // next notifyDataSetChanged.
        adapter.items = fines;
        adapter.notifyDataSetChanged();
        historyList.setVisibility(View.VISIBLE);
        mistakeLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * метод для вывода сообщения о пустом списке
     */
    public void showEmpty() {
        emptyText.setText(getString(R.string.PaymentHistoryEmpty_Text));
        emptyLayout.setVisibility(View.VISIBLE);
        mistakeLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // findViewById returns null when the layout has no such view, hence the check. The padding
        // is read again because the dimension resource is resolved for the new configuration.
        if (emptyHistoryLayout != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            emptyHistoryLayout.setPadding(margin, 0, margin, 0);
        }
    }

    /**
     * метод для вывода прогрессбара
     */
    public void showLoading() {
        // Runs before each load and hides the error, empty and list states.
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        mistakeLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
    }

    /**
     * Bound by the subclass to the btnMore view. Only that id opens the browser screen; any other
     * id does nothing.
     */
    void onMoreClick(View buttonMore) {
        switch (buttonMore.getId()) {
            case R.id.btnMore:
                BrowserActivity.open(this, "\u0418\u0441\u0442\u043e\u0440\u0438\u044f \u043e\u043f\u043b\u0430\u0442");
                break;
            default:
                break;
        }
    }

    @Override
    protected void showTechWorksScreen() {
        // Hides the four content states and shows the maintenance frame, whose OK button closes
        // the activity, then calls the inherited showErrorText.
        progressBar.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        mistakeLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        techWorksFrame.setVisibility(View.VISIBLE);
        techWorksFrame.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showErrorText();
    }

    @Override
    protected void showErrorScreen() {
        // When the base class asks for its error screen, this screen starts a fresh history load
        // instead.
        getActivityTitle();
    }
}
