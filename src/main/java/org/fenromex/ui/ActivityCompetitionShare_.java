/*
 * Binds ActivityCompetitionShare to its layout and supplies a builder that starts it. onCreate
 * swaps in this activity's notifier and registers itself as the listener. It then runs the parent
 * onCreate, which records the analytics, restores the prior notifier and sets the layout. Every
 * setContentView overload reports the new views. onViewChanged stores the Instagram and content
 * layouts, sends clicks on the four tappable views to the parent's onClick, and then calls
 * setupScreen.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityCompetitionShare_ extends ActivityCompetitionShare implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prepare registers with whatever notifier is current, so this activity's own notifier
        // must be installed first. The previous one is put back after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        prepare(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged. Views and setupScreen are therefore available
        // only after this call.
        setContentView(R.layout.activity_share_competition);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return findViewById(resId);
    }

    private void prepare(Bundle savedInstanceState) {
        // This screen reads no intent extras and no saved state.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The listener is notified after the parent installs the content, so onViewChanged can
        // find the views. Every overload does this, so any way of setting the content binds them
        // again.
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    /**
     * Static entry point that returns a builder bound to the caller's context.
     */
    public static CompetitionShareStarter createStarter(Context context) {
        return new CompetitionShareStarter(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only these two views are kept as fields. The other three are locals because they need
        // nothing beyond a click listener.
        instagramLayout = hasViews.internalFindViewById(R.id.layoutInstagram);
        contestContentLayout = hasViews.internalFindViewById(R.id.layoutContestContent);
        View view_vk = hasViews.internalFindViewById(R.id.layoutVk);
        View layoutFacebook = hasViews.internalFindViewById(R.id.layoutFacebook);
        View tvCompetitionsConditions = hasViews.internalFindViewById(R.id.tvCompetitionsConditions);
        // Each listener is attached only if its id exists in the layout. Every listener forwards
        // to the same onClick, which switches on the view id.
        if (view_vk != null) {
            view_vk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompetitionShare_.this.onClick(view);
                }
            });
        }
        if (layoutFacebook != null) {
            layoutFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompetitionShare_.this.onClick(view);
                }
            });
        }
        if (instagramLayout != null) {
            instagramLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompetitionShare_.this.onClick(view);
                }
            });
        }
        if (tvCompetitionsConditions != null) {
            tvCompetitionsConditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompetitionShare_.this.onClick(view);
                }
            });
        }
        // setupScreen runs last, after all the views are found, because it looks up the third step
        // text view itself.
        setupScreen();
    }

    /**
     * Intent builder with no extra setters, since the activity reads nothing from the intent.
     */
    public static class CompetitionShareStarter extends ActivityIntentBuilder<CompetitionShareStarter> {
        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public CompetitionShareStarter(Context context) {
            super(context, ActivityCompetitionShare_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The target order is support fragment, platform fragment, an Activity context, then
            // any other context. That last path starts without a result, so requestCode is not
            // used.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                // The overloads that take an options bundle exist only from API 16, so older
                // versions start without options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
