/*
 * Binds ActivityFineNotFound to its layout and its orderNumber extra through the
 * AndroidAnnotations runtime, and offers a builder to start it. onCreate swaps in this activity's
 * notifier, reads the extra, runs the base onCreate, restores the notifier and sets the layout.
 * The setContentView notification calls onViewChanged, which binds messageView and then calls
 * showContent. No saved state is kept, so orderNumber always comes from the intent.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;

import org.fenromex.R;

public final class ActivityFineNotFound_ extends ActivityFineNotFound
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view callbacks raised while the base class initializes go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // orderNumber must be read before the layout is set, because showContent runs during
        // setContentView.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_no_fines_order);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    /**
     * Each variant notifies after the layout is attached, and that is what triggers onViewChanged.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityFineNotFound_.FineNotFoundBuilder createBuilder(Context context) {
        return new ActivityFineNotFound_.FineNotFoundBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // messageView is bound before showContent, which writes to it.
        messageView = ((TextView) hasViews.internalFindViewById(R.id.tvNotFindFine));
        showContent();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            // The key matches FineNotFoundBuilder.setOrderNumber; ActivityFineByOrder fills it
            // with the number it sent.
            if (args_.containsKey("orderNumber")) {
                orderNumber = args_.getString("orderNumber");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading keeps orderNumber in step with a replacement intent. The text on screen
        // changes only when showContent runs again.
        injectFragmentArguments_();
    }

    public static class FineNotFoundBuilder
        extends ActivityIntentBuilder<ActivityFineNotFound_.FineNotFoundBuilder>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public FineNotFoundBuilder(Context context) {
            super(context, ActivityFineNotFound_.class);
        }

        /**
         * Stored as a String extra under the key injectFragmentArguments_ reads.
         */
        public ActivityFineNotFound_.FineNotFoundBuilder setOrderNumber(String orderNumber) {
            return super.extra("orderNumber", orderNumber);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result receiver is chosen in order: a support fragment, then a platform
            // fragment, then the context. An Activity context receives the result with requestCode
            // and options. Any other context gets a plain startActivity, with options passed only
            // from API level 16.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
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
