package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import common.ActivityLauncher;
import common.LaunchResult;
import common.ViewChangeListener;
import common.ViewChangeNotifier;
import common.ViewProvider;

import org.fenromex.R;

/**
 * The class to actually launch. It sets the layout, binds views and routes their clicks to the
 * base class's onClick.
 */
public final class ActivityCompetitionShare_ extends ActivityCompetitionShare implements ViewProvider, ViewChangeListener {
    private final ViewChangeNotifier onViewChangedNotifier_ = new ViewChangeNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier stays installed while prepare and super.onCreate run, so this activity
        // registers with it rather than with the previous one.
        ViewChangeNotifier previousNotifier = ViewChangeNotifier.replaceNotifier(this.onViewChangedNotifier_);
        prepare(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewChangeNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers bindViews. Views and setupScreen are therefore available
        // only after this call.
        setContentView(R.layout.activity_share_competition);
    }

    @Override
    public <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    private void prepare(Bundle savedInstanceState) {
        ViewChangeNotifier.registerListener((ViewChangeListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged((ViewProvider) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged((ViewProvider) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged((ViewProvider) this);
    }

    public static CompetitionShareStarter createStarter(Context context) {
        return new CompetitionShareStarter(context);
    }

    @Override
    public void bindViews(ViewProvider hasViews) {
        instagramLayout = hasViews.findView(R.id.layoutInstagram);
        contestContentLayout = hasViews.findView(R.id.layoutContestContent);
        View view_vk = hasViews.findView(R.id.layoutVk);
        View layoutFacebook = hasViews.findView(R.id.layoutFacebook);
        View tvCompetitionsConditions = hasViews.findView(R.id.tvCompetitionsConditions);
        // Each view is wired only if the layout contains it. A missing view is skipped instead of
        // throwing.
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
        // instagramLayout is kept as a field, unlike the other click targets, which are locals.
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
        // Runs last, so the toolbar and step text are set up after all views are found.
        setupScreen();
    }

    public static class CompetitionShareStarter extends ActivityLauncher<CompetitionShareStarter> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public CompetitionShareStarter(Context context) {
            super(context, ActivityCompetitionShare_.class);
        }

        @Override
        public LaunchResult startForResult(int requestCode) {
            // Launch goes through the support fragment first, then the framework fragment, then an
            // Activity context. Otherwise startActivity is used, and no result comes back. Before
            // Jelly Bean the options bundle is dropped.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, options);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, options);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, options);
                } else {
                    context.startActivity(intent);
                }
            }
            return new LaunchResult(context);
        }
    }
}
