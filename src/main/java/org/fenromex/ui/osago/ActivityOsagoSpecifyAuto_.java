package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lib.ActivityHelper;
import lib.ActivityStartResult;
import lib.IntentBuilder;
import lib.ViewChangeNotifier;
import lib.ViewFinder;
import lib.ViewsChangedListener;

import org.fenromex.R;

/**
 * Generated subclass of ActivityOsagoSpecifyAuto. It has no extras or saved fields of its own and
 * only hooks view binding into setContentView.
 */
public final class ActivityOsagoSpecifyAuto_
        extends ActivityOsagoSpecifyAuto
        implements ViewFinder, ViewsChangedListener {

    public final ViewChangeNotifier injector = new ViewChangeNotifier();

    public static ActivityOsagoSpecifyAuto_.SpecifyAutoBuilder builder(Context context) {
        return new SpecifyAutoBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is active only while the superclass initializes
        ViewChangeNotifier previousInjector = ViewChangeNotifier.replaceNotifier(injector);
        // Registration happens while this activity's notifier is installed and before the
        // superclass initializes.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewChangeNotifier.replaceNotifier(previousInjector);
        // The layout is set after the previous notifier is restored. The override below then
        // notifies this activity's own injector.
        setContentView(R.layout.activity_osago_specify);
    }

    public final void initInjection(Bundle savedInstanceState) {
        ViewChangeNotifier.registerListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewsChanged((ViewFinder) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewsChanged((ViewFinder) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewsChanged((ViewFinder) this);
    }

    @Override
    public <T extends View> T findView(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void bindViews(ViewFinder hasViews) {
        // The passed finder is ignored, and initViews does its own lookups.
        initViews();
    }

    public static class SpecifyAutoBuilder
            extends IntentBuilder<ActivityOsagoSpecifyAuto_.SpecifyAutoBuilder> {

        public Fragment fragment;

        public SpecifyAutoBuilder(Context context) {
            super(context, ActivityOsagoSpecifyAuto_.class);
        }

        @Override
        public ActivityStartResult start(int requestCode) {
            // A fragment takes precedence so the result reaches that fragment. With a non-Activity
            // context the activity starts without a request code, so no result is returned.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityHelper.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new ActivityStartResult(context);
        }
    }

}
