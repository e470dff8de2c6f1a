/*
 * Launchable form of the insurance details screen: it reads the company list, start position and
 * request id from the launching intent, binds the view pager once the layout is set, and then runs
 * the parent's initViews. Control runs from onCreate to injectFromBundle (register listener, read
 * extras), then setContentView, then the notifier, then onViewChanged and finally initViews. This
 * order means the extras are read before the pager is built. The nested builder writes the same
 * three extra keys that readExtras looks up, and it picks how to start the activity.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import main.java.org.fenromex.data.kasco.item.KaskoCompany;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityInsureDetails_
        extends ActivityInsureDetails
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while the parent onCreate runs, so the
        // listener registered in injectFromBundle lands on it. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, which calls onViewChanged. This must come after
        // readExtras so that initViews sees the intent data.
        setContentView(R.layout.activity_insure_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast where the caller chooses T. A mismatched view type fails with
        // ClassCastException where the result is used.
        return ((T) findViewById(id));
    }

    private void injectFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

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

    public static ActivityInsureDetails_.ActivityInsureDetailsBuilder builder(Context context) {
        return new ActivityInsureDetails_.ActivityInsureDetailsBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the pager from the inflated layout before initViews, which dereferences it.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.vpKaskoDetails));
        initViews();
    }

    private void readExtras() {
        // With no extras at all, every field keeps its default: an empty company list, position 0
        // and a null request id. Each key is copied only when present, so a partial intent leaves
        // the other fields as they were.
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey("kaskoCompanies")) {
                kaskoCompanies = args_.getParcelableArrayList("kaskoCompanies");
            }
            if (args_.containsKey("curPosition")) {
                currentPosition = args_.getInt("curPosition");
            }
            if (args_.containsKey("requestId")) {
                requestId = args_.getString("requestId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the new intent so later reads of the fields see its values. Pages
        // that were already built are not rebuilt here.
        super.setIntent(newIntent);
        readExtras();
    }

    public static class ActivityInsureDetailsBuilder
        extends ActivityIntentBuilder<ActivityInsureDetails_.ActivityInsureDetailsBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public ActivityInsureDetailsBuilder(Context context) {
            super(context, ActivityInsureDetails_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in this order: support fragment, platform fragment, then an
            // Activity context. A result is routed back only through one of these.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so the request code is dropped
                        // and the intent is simply started, with options passed only on API 16 and
                        // later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * These key names must match the ones readExtras checks. If either side is renamed, that
         * field silently stays at its default.
         */
        public ActivityInsureDetails_.ActivityInsureDetailsBuilder withKaskoCompanies(ArrayList<KaskoCompany> kaskoCompanies) {
            return super.extra("kaskoCompanies", kaskoCompanies);
        }

        public ActivityInsureDetails_.ActivityInsureDetailsBuilder withCurPosition(int curPosition) {
            return super.extra("curPosition", curPosition);
        }

        public ActivityInsureDetails_.ActivityInsureDetailsBuilder withRequestId(String requestId) {
            return super.extra("requestId", requestId);
        }

    }

}
