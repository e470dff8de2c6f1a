/*
 * Adds view-set notification to ActivityTechWorks and a builder for starting it. onCreate installs
 * this instance's injector, registers the activity, runs the parent onCreate, restores the
 * previous notifier and then sets activity_tech_works. Every setContentView override notifies the
 * injector, which calls onViewChanged and so setupContent. The builder starts the activity from a
 * context or a support fragment, for a result where the caller can take one.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import android.view.View;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityTechWorks_
    extends ActivityTechWorks
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. It only receives the registration while onCreate has it installed.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static ActivityTechWorksBuilder builder(Context context)
    {
        return new ActivityTechWorksBuilder(context);
    }

    /**
     * Uses the fragment's activity as the context and keeps the fragment, so startForResult routes
     * the result to it.
     */
    public static ActivityTechWorksBuilder builder(Fragment fragment)
    {
        return new ActivityTechWorksBuilder(fragment);
    }

    /**
     * Adds this activity as a listener of whichever notifier is current, which during onCreate is
     * injector. There are no extras to read, so registration is the only step.
     */
    private void setupInjection(android.os.Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public <T extends android.view.View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    /**
     * Notifying after every layout change makes setupContent run again for each new content view.
     */
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public void onCreate(android.os.Bundle savedInstanceState)
    {
        // The swap must bracket super.onCreate, so that registration reaches this injector and the
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout triggers onViewChanged and so setupContent. That order lets setupContent
        // find its views.
        setContentView(R.layout.activity_tech_works);
    }

    public void onViewChanged(HasViews f)
    {
        setupContent();
    }

    public static class ActivityTechWorksBuilder
        extends ActivityIntentBuilder<ActivityTechWorksBuilder>
    {

        private Fragment supportFragment;
        private android.app.Fragment nativeFragment;

        public ActivityTechWorksBuilder(Context context)
        {
            super(context, ActivityTechWorks_.class);
        }

        public ActivityTechWorksBuilder(Fragment fragment)
        {
            super(fragment.getActivity(), ActivityTechWorks_.class);
            supportFragment = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context
         * through ActivityCompat, and otherwise starts plainly with no result. The options bundle
         * is passed only where API 16 or later allows it.
         */
        public PostActivityStarter startForResult(int requestCode)
        {
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
            } else
            {
                if (nativeFragment != null)
                {
                    if (android.os.Build.VERSION.SDK_INT >= 16)
                    {
                        nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else
                    {
                        nativeFragment.startActivityForResult(intent, requestCode);
                    }
                    return new PostActivityStarter(context);
                }
                if (context instanceof Activity)
                {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else
                if (android.os.Build.VERSION.SDK_INT >= 16)
                {
                    context.startActivity(intent, lastOptions);
                } else
                {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
