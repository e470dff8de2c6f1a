/*
 * Base screen for fine lookups: it schedules delayed status polls on a main-thread handler, gets
 * the fines status back from a result launcher into a shared FinesViewModel, and fills in the doc
 * name, fine text and error layouts from it. The viewModel, launchers and appContext are set up in
 * onCreate and registerResultLaunchers, so every other method expects those to have run first.
 * Toolbar fade-out and fine text meet through alphaFinished, which is saved and restored across
 * recreation. Registration on the shared event bus lets a CloseEvent finish the screen, and
 * onDestroy unregisters it and cancels any pending poll.
 */
package main.java.org.fenromex.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import org.fenromex.data.items.doc_info.DocInfoFinesList;
import main.java.org.fenromex.ui.MyFinesCarListActivity2;
import main.java.org.fenromex.ui.MyFinesDriverListActivity;
import main.java.org.fenromex.ui.fragments.MyFinesListTabFragment;
import org.fenromex.utils.rest.FinesApiRetrofit;

import common.Analytics;
import app.core.CloseEvent;
import common.FinesScreen;
import common.FinesViewModel;
import common.StringHelper;
import app.core.StringUtils;

import org.fenromex.R;

public abstract class ActivityFinesAbstract extends AnimationActivity implements FinesScreen {
    /**
     * Bound to the main looper, so posted polls run on the UI thread; cancelCallback must remove
     * runnables from this same handler.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scheduled by startPolling and removed by cancelPendingPoll; while it is null, startPolling
     * only updates the document's state and timing.
     */
    public Runnable pollRunnable;
    /**
     * -1 means there is no notification, and cancelNotification then does nothing.
     */
    public int notificationId = -1;
    public int notificationType = 0;

    /**
     * Set when the toolbar fade-out ends or through markAlphaFinished; until it is true,
     * setFineInfo updates the text but leaves the doc layout hidden.
     */
    public boolean alphaFinished = false;

    public boolean isInitialized = false;
    /**
     * Only saved and restored with the instance state here.
     */
    public long initFineTimeCheck = 0;
    public FinesViewModel viewModel;
    public ActivityResultLauncher<Intent> gisStatusLauncher;
    public ActivityResultLauncher<Intent> fallbackLauncher;
    /**
     * Launchers must be registered before the activity starts, so this runs at creation time,
     * after the parent's own registrations.
     */
    @Override
    public void registerResultLaunchers() {
        super.registerResultLaunchers();

        // A status returned in the result is stored in the view model, where getFineInfo reads it
        // later; a missing status or a missing view model leaves the old one in place.
        gisStatusLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (isResultOk(result)) {
                Intent data = result.getData();
                FinesApiRetrofit.GisStatus gisStatus = data.getParcelableExtra("gis_fines_status");
                if (gisStatus != null && viewModel != null) {
                    viewModel.setGisStatus(gisStatus);
                }
            }
        });

        // Registered so a screen can be launched through it; its result is ignored.
        fallbackLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {});
    }
    /**
     * Sentinels returned by getFineInfo: noStatusCode when there is no status at all, noInfoCode
     * when the status has no text for the requested UIN.
     */
    public static String noStatusCode = "-12";
    public static String noInfoCode = "-14";

    public ActivityResultLauncher<Intent> resultLauncher;
    public Context appContext;

    public boolean isDetached = false;
    public TextView fineInfoView;

    @Override
    public void markAlphaFinished() {
        alphaFinished = true;
    }
    /**
     * Resets the document's state to 0, then posts action after a delay taken from the document's
     * expiry. For example, 45000 ms left gives a 30000 ms wait, an expiry already 500 ms past
     * gives 0, and with no expiry the poll interval is used and the expiry becomes now plus that
     * interval, so the next call counts down from it.
     */
    public void scheduleCheck(DocInfoFinesList docInfo, Runnable action) {
        docInfo.setState(0);
        long expiryMillis = docInfo.getExpiryMillis();
        long delay;
        // Any non-zero expiry is treated as already set; zero starts a fresh interval.
        if (expiryMillis != 0) {
            long remaining = docInfo.remainingMillis();
            if (remaining > 30000) { // wait at most 30 seconds
                remaining = 30000;
            }
            delay = remaining;
        } else {
            delay = docInfo.getPollIntervalMillis();
            // Uses elapsedRealtime, so the expiry must be compared against the same clock through
            // remainingMillis.
            docInfo.setExpiryMillis(SystemClock.elapsedRealtime() + delay);
        }
        // An expiry in the past gives a negative remaining time; it is clamped so the action is
        // posted at once.
        if (delay < 0) delay = 0;
        // Without an action, the state reset and the new expiry still take effect.
        if (action != null) {
            handler.postDelayed(action, delay);
        }
    }

    public void cancelPendingPoll() {
        cancelCallback(pollRunnable);
    }

    public void cancelCallback(Runnable r) {
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }
    /**
     * Searches the view model's current status for the fine whose uin matches and returns its info
     * text. Missing status gives noStatusCode; an empty list, no match, or an empty info gives
     * noInfoCode.
     */
    public String getFineInfo(String uin) {
        String fineInfo;
        if (viewModel == null || viewModel.getGisStatus() == null) return noStatusCode;
        ArrayList<FinesApiRetrofit.GisStatus.Fines> fines = viewModel.getGisStatus().fines;
        if (fines == null || fines.size() <= 0) return noInfoCode;
        fineInfo = "";
        for (FinesApiRetrofit.GisStatus.Fines fine : fines) {
            // uin must not be null; the first matching entry wins.
            if (uin.equals(fine.uin)) {
                fineInfo = fine.info;
                break;
            }
        }
        return StringUtils.isEmpty(fineInfo) ? noInfoCode : fineInfo;
    }

    /**
     * Swaps the loading layout to the primary background, stops the loading GIF and writes title
     * and desc into fineInfoView, which must already be assigned.
     */
    public void showStatus(View loadingLayout, String title, String desc) {
        loadingLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.my_primary_background));
        stopGifAnimation(ActivityFinesAbstract.this, findViewById(R.id.ivGifLoading));
        fineInfoView.setText(StringHelper.buildStyledText(ActivityFinesAbstract.this, desc, title, false, R.color.secondary));
    }

    /**
     * Allowed and also not in state 3.
     */
    public boolean isDocSupported(DocInfoFinesList doc) {
        return isDocAllowed(doc) && doc.getState() != 3;
    }

    /**
     * Supported documents qualify only while they carry no async id.
     */
    public boolean canSendDoc(DocInfoFinesList doc) {
        return isDocSupported(doc) && !doc.isWithAsyncId();
    }

    /**
     * States 1 and 2 block the document; every other state passes.
     */
    public boolean isDocAllowed(DocInfoFinesList doc) {
        return doc.getState() != 2 && doc.getState() != 1;
    }

    /**
     * Logs the type and, except for types 2 and 3, also removes the system notification with
     * notificationId; types 2 and 3 are only logged.
     */
    public void cancelNotification() {
        if (notificationId != -1) {
            if (notificationType == 2) {
                Analytics.logNotificationTypeTwo();
            } else if (notificationType == 3) {
                Analytics.logNotificationTypeThree();
            } else {
                Analytics.logNotificationDefault();
                NotificationManager manager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancel(notificationId);
                }
            }
        }
    }

    public String docName = "";

    /**
     * The name is kept even when the layout has no tvDocName view.
     */
    public void setDocName(String name) {
        docName = name;
        TextView view = findViewById(R.id.tvDocName);
        if (view != null) {
            view.setText(name);
        }
    }

    /**
     * Fills an error layout's title, description, image and reload button according to errorCode
     * and desc.
     */
    public void bindErrorView(ViewGroup errorLayout, String title, String desc, int errorCode) {
        TextView titleView = errorLayout.findViewById(R.id.tvErrorTitle);
        TextView descView = errorLayout.findViewById(R.id.tvErrorDesc);
        ImageView problemImage = errorLayout.findViewById(R.id.ivProblem);
        MaterialButton reloadButton = errorLayout.findViewById(R.id.btnReload);

        // Code -78 gets the no-connection image at 68dp square and a refresh button, then returns
        // early; the button's visibility is left as it was.
        if (errorCode == -78) {
            titleView.setText(title);
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
            problemImage.setImageResource(R.drawable.ic_no_connect_svg);

            int size = getResources().getDimensionPixelSize(R.dimen.Common_Picture68dp);
            problemImage.getLayoutParams().width = size;
            problemImage.getLayoutParams().height = size;

            reloadButton.setText(R.string.NetworkMistakeButton);
            reloadButton.setIconResource(R.drawable.ic_refresh_svg_24px);
            return;
        }

        // Only the common network message keeps a separate title; any other desc becomes the title
        // itself and the description line is hidden.
        if (getString(R.string.NetworkMistakeDescCommon).equals(desc)) {
            titleView.setText(title);
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        } else {
            titleView.setText(desc);
            descView.setVisibility(View.GONE);
        }

        int size = getResources().getDimensionPixelSize(R.dimen.Common_Picture98dp);
        problemImage.getLayoutParams().width = size;
        // The no-fines picture is 98dp wide and 104dp high.
        problemImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.Common_Picture104dp);

        problemImage.setImageResource(R.drawable.ic_no_shtrafs_svg);

        // For code 21, a Change button with no icon appears only on the driver list, or on the car
        // list when it has no document number; elsewhere the button is hidden.
        if (errorCode == 21) {
            if (this instanceof MyFinesDriverListActivity || (this instanceof MyFinesCarListActivity2 && StringUtils.isEmpty(((MyFinesCarListActivity2) this).docNumber))) {
                reloadButton.setText(R.string.CommonChange);
                reloadButton.setIcon(null);
                reloadButton.setVisibility(View.VISIBLE);
            } else {
                reloadButton.setVisibility(View.GONE);
            }
        } else {
            reloadButton.setText(R.string.NetworkMistakeButton);
            reloadButton.setIconResource(R.drawable.ic_refresh_svg_24px);
            reloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call on layouts without docLayoutInfo, where it does nothing.
     */
    public final void showDocLayout() {
        if (findViewById(R.id.docLayoutInfo) != null) {
            findViewById(R.id.docLayoutInfo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the document's expiry to time the next run of pollRunnable.
     */
    public void startPolling(DocInfoFinesList doc) {
        scheduleCheck(doc, pollRunnable);
    }
    /**
     * Fades the toolbar out and, when the fade ends, hides it, marks alphaFinished and reveals the
     * doc layout. appContext must already be set by onCreate.
     */
    @Override
    public void hideToolbarAnimated() {
        View toolbarLayout = findViewById(R.id.toolbarLayout);
        if (toolbarLayout != null) {
            Animation alphaAnimOut = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit);
            alphaAnimOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    toolbarLayout.setVisibility(View.INVISIBLE);
                    alphaFinished = true;
                    showDocLayout();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            toolbarLayout.startAnimation(alphaAnimOut);
        }
    }

    /**
     * Hides the toolbar, fading it out when animate is true, then always calls refreshLayout.
     */
    @Override
    public void setToolbarHidden(boolean animate) {
        View toolbarLayout = findViewById(R.id.toolbarLayout);
        // An already invisible toolbar is left alone, so the fade never replays.
        if (toolbarLayout != null && toolbarLayout.getVisibility() != View.INVISIBLE) {
            if (animate) {
                Animation alphaAnimOut = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_exit);
                alphaAnimOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toolbarLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                toolbarLayout.startAnimation(alphaAnimOut);
            } else {
                toolbarLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Runs straight away, even while a fade is still playing.
        refreshLayout();
    }

    /**
     * Shows the toolbar at once and hides the doc layout; docLayoutInfo must exist whenever
     * toolbarLayout does.
     */
    @Override
    public void showToolbar() {
        View toolbarLayout = findViewById(R.id.toolbarLayout);
        if (toolbarLayout != null) {
            toolbarLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.docLayoutInfo).setVisibility(View.GONE);
            refreshToolbarLayout();
        }
    }

    /**
     * Gets the shared view model, subscribes to the event bus and restores alphaFinished and
     * initFineTimeCheck after recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(FinesViewModel.class);
        viewModel.init("", false);
        MyFinesListTabFragment.eventBus.register(this);
        appContext = getApplicationContext();
        if (savedInstanceState != null) {
            alphaFinished = savedInstanceState.getBoolean("alpha_was_finish", false);
            initFineTimeCheck = savedInstanceState.getLong("init_fine_time_check", 0);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering and cancelling the poll here stop events and posted polls from reaching a
        // destroyed activity.
        MyFinesListTabFragment.eventBus.unregister(this);
        cancelPendingPoll();
        super.onDestroy();
    }


    /**
     * Delivered through the bus registration made in onCreate; any CloseEvent closes this screen.
     */
    public void onEvent(CloseEvent event) {
        finish();
    }

    /**
     * Stores the same keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("alpha_was_finish", alphaFinished);
        outState.putLong("init_fine_time_check", initFineTimeCheck);
    }

    /**
     * Shows the text at once but reveals the doc layout only after the toolbar fade has finished.
     */
    @Override
    public void setFineInfo(String fineInfo) {
        TextView view = findViewById(R.id.tvFineInfo);
        if (view != null) {
            view.setText(fineInfo);
            if (alphaFinished) showDocLayout();
        }
    }

    /**
     * Shows the toolbar with a fade-in and refreshes its layout, even when the layout has no
     * toolbar.
     */
    @Override
    public void showToolbarAnimated() {
        View toolbarLayout = findViewById(R.id.toolbarLayout);
        if (toolbarLayout != null) {
            toolbarLayout.setVisibility(View.VISIBLE);
            Animation alphaAnimIn = AnimationUtils.loadAnimation(appContext, R.anim.alpha_animation_enter);
            toolbarLayout.startAnimation(alphaAnimIn);
        }
        refreshToolbarLayout();
    }
}
