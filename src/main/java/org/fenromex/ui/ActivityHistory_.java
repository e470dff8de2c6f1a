/*
 * Adds to ActivityHistory the call order that binding needs, plus a builder for starting it.
 * onCreate swaps in this activity's notifier, registers the activity and restores deviceId, runs
 * the parent onCreate, puts the earlier notifier back and only then sets activity_history_layout.
 * deviceId travels through the saved-state bundle under the key "deviceId", and the nested builder
 * chooses how to start the activity for a result.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

/**
 * Subclass that binds the views and saved state for ActivityHistory. Setting the layout in
 * onCreate triggers onViewChanged, which then calls setupViews.
 */
public final class ActivityHistory_
    extends ActivityHistory
    implements HasViews, OnViewChangedListener
{

    /**
     * The listener registered during onCreate is held here, and every setContentView overload
     * notifies through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this notifier installed, registerOnViewChangedListener in restoreState attaches the
        // activity to onViewChangedNotifier_. The earlier notifier is restored right after the
        // parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so the parent onCreate runs before any views exist; this call
        // binds the fields and runs setupViews.
        setContentView(R.layout.activity_history_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast to whatever type the caller assigns; a wrong view type fails at that
        // assignment.
        return ((T) findViewById(id));
    }

    private void restoreState(Bundle state) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so deviceId is already restored when the parent onCreate
        // runs.
        readDeviceId(state);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies the listener, so replacing the content view binds every field
        // again and runs setupViews again.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static ActivityHistoryIntentBuilder intentBuilder(Context context) {
        return new ActivityHistoryIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        historyList = ((RecyclerView) hasViews.internalFindViewById(R.id.rvHistory));
        mistakeLayout = hasViews.internalFindViewById(R.id.mistakeLayout);
        emptyLayout = hasViews.internalFindViewById(R.id.emptyHistory);
        retryButton = hasViews.internalFindViewById(R.id.btnRetry);
        problemText = ((TextView) hasViews.internalFindViewById(R.id.tvHistoryProblem));
        emptyText = ((TextView) hasViews.internalFindViewById(R.id.tvEmptyDocuments));
        emptyHistoryLayout = hasViews.internalFindViewById(R.id.emptyHistoryLayout);
        techWorksFrame = hasViews.internalFindViewById(R.id.techWorksFrame);
        // btnMore is optional: the click handler is attached only when the layout contains that
        // view.
        View viewBtnMore = hasViews.internalFindViewById(R.id.btnMore);
        if (viewBtnMore != null) {
            viewBtnMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onMoreClick(view);
                }

            });
        }
        // setupViews runs last so that it sees every bound field.
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "deviceId", the same key readDeviceId reads back.
        outState.putString("deviceId", deviceId);
    }

    private void readDeviceId(Bundle state) {
        if (state != null) {
            // Bundle.getString returns null when the key is absent.
            deviceId = state.getString("deviceId");
        }
    }

    /**
     * Builds an intent aimed at ActivityHistory_. startForResult tries the support fragment first,
     * then the framework fragment, then an Activity context, and finally a plain startActivity
     * that returns no result.
     */
    public static class ActivityHistoryIntentBuilder
        extends ActivityIntentBuilder<ActivityHistoryIntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public ActivityHistoryIntentBuilder(Context context) {
            super(context, ActivityHistory_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The options bundle is passed only on API 16 and later, where that overload
                    // exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A context that is not an Activity cannot receive a result, so
                            // requestCode is not used here.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
