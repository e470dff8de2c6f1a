package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import common.IntentBuilderBase;
import common.ActivityStarter;
import common.ViewProvider;
import common.ViewsChangedListener;
import common.ViewChangeNotifier;

import org.fenromex.R;

/**
 * Sets the layout in onCreate, and the view-change callback then runs setupContent. Start this
 * screen through builder().
 */
public final class ActivityTechWorks_
    extends ActivityTechWorks
    implements ViewProvider, ViewsChangedListener
{

    private final ViewChangeNotifier injector = new ViewChangeNotifier();

    public static ActivityTechWorksBuilder builder(Context context)
    {
        return new ActivityTechWorksBuilder(context);
    }

    /**
     * The fragment's activity becomes the launch context. startForResult then launches from the
     * fragment, so the result goes back to it.
     */
    public static ActivityTechWorksBuilder builder(Fragment fragment)
    {
        return new ActivityTechWorksBuilder(fragment);
    }

    private void setupInjection(android.os.Bundle savedInstanceState)
    {
        ViewChangeNotifier.registerListener(this);
    }

    public <T extends android.view.View> T findView(int id)
    {
        return findViewById(id);
    }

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
        // The shared notifier points at this instance only during setup and super.onCreate, and is
        // then restored, so registration lands on this injector.
        ViewChangeNotifier previousInjector = ViewChangeNotifier.replaceNotifier(injector);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewChangeNotifier.replaceNotifier(previousInjector);
        // Setting the layout triggers bindViews and so setupContent. That order lets setupContent
        // find its views.
        setContentView(R.layout.activity_tech_works);
    }

    public void bindViews(ViewProvider f)
    {
        setupContent();
    }

    public static class ActivityTechWorksBuilder
        extends IntentBuilderBase<ActivityTechWorksBuilder>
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
         * Launch order: support fragment, then platform fragment, then activity context, then
         * plain startActivity, which delivers no result. The options bundle is passed only on API
         * 16 and later.
         */
        public ActivityStarter startForResult(int requestCode)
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
                        nativeFragment.startActivityForResult(intent, requestCode, options);
                    } else
                    {
                        nativeFragment.startActivityForResult(intent, requestCode);
                    }
                    return new ActivityStarter(context);
                }
                if (context instanceof Activity)
                {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, options);
                } else
                if (android.os.Build.VERSION.SDK_INT >= 16)
                {
                    context.startActivity(intent, options);
                } else
                {
                    context.startActivity(intent);
                }
            }
            return new ActivityStarter(context);
        }
    }

}
