/*
 * Binds ActivityDisputeFines to its layout and intent extras, and supplies a builder that starts
 * it. onCreate installs this activity's notifier, registers itself, and reads fineInfo and
 * isFromGibdd from the extras. It then runs the parent onCreate, restores the previous notifier
 * and sets the layout, which reaches onViewChanged through the notifier. onViewChanged wires both
 * rows to the parent's onClick and calls setupScreen. DisputeFinesStarter writes the extras under
 * the same keys that readIntentExtras reads.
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

import org.fenromex.data.items.fine.MyFineInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityDisputeFines_ extends ActivityDisputeFines implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in prepare targets the current notifier, so this activity's
        // notifier goes in first. The earlier one is put back once the parent onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        prepare(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged and then setupScreen. The dispute-form tracking
        // call therefore happens here, not in onCreate.
        setContentView(R.layout.acivity_dispute_fine);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return findViewById(resId);
    }

    private void prepare(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // The extras are read before the parent onCreate and before the layout, so fineInfo and
        // isFromGibdd are set before any row can be tapped.
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload reports the views only after the parent has set them, so onViewChanged can
        // look them up.
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(android.view.View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    /**
     * Static entry point that returns a builder bound to the caller's context.
     */
    public static DisputeFinesStarter createStarter(Context context) {
        return new DisputeFinesStarter(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A row missing from the layout gets no listener. Both listeners forward to onClick, which
        // switches on the view id.
        android.view.View view = hasViews.internalFindViewById(R.id.layoutWrongFine);
        android.view.View view_wrong_understand = hasViews.internalFindViewById(R.id.layoutWrongNotUnderstand);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ActivityDisputeFines_.this.onClick(view);
                }
            });
        }
        if (view_wrong_understand != null) {
            view_wrong_understand.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    ActivityDisputeFines_.this.onClick(view);
                }
            });
        }
        // Runs only after both rows have their listeners attached.
        setupScreen();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Each extra is read only when its key is present. A missing fineInfo stays null, and a
        // missing isFromGibdd stays false.
        if (extras_ != null) {
            if (extras_.containsKey("fineInfo")) {
                // The cast expects the parcelable under "fineInfo" to be a MyFineInfo, which is
                // the type the starter's fineInfo setter takes.
                fineInfo = (MyFineInfo) extras_.getParcelable("fineInfo");
            }
            if (extras_.containsKey("isFromGibdd")) {
                isFromGibdd = extras_.getBoolean("isFromGibdd");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Builder whose fineInfo and isFromGibdd setters write the extras this activity reads.
     */
    public static class DisputeFinesStarter extends ActivityIntentBuilder<DisputeFinesStarter> {
        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public DisputeFinesStarter(Context context) {
            super(context, ActivityDisputeFines_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start target is chosen in this order: support fragment, platform fragment, an
            // Activity context, then any other context. The last path starts without a result, so
            // requestCode is dropped.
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

        /**
         * Read back with getParcelable, so the fine must travel as a parcelable extra under this
         * key.
         */
        public DisputeFinesStarter fineInfo(MyFineInfo fineInfo) {
            return super.extra("fineInfo", fineInfo);
        }

        /**
         * Read back with getBoolean; when the caller skips this setter, the activity keeps false.
         */
        public DisputeFinesStarter isFromGibdd(boolean isFromGibdd) {
            return super.extra("isFromGibdd", isFromGibdd);
        }
    }
}
