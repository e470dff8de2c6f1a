/*
 * Adds the wiring the detail screen needs: it reads the paidFine and docInfo parcelables from the
 * launching intent, finds the views once the layout is set, connects their clicks to handleClick,
 * and then calls bindFineDetails. Order in onCreate matters: the local notifier is installed while
 * the listener is registered and extras are injected, the base onCreate runs, the previous
 * notifier is restored, and only then does setContentView fire onViewChanged. IntentBuilder is how
 * callers build the launching intent, storing the two objects under the same keys that
 * injectExtras reads.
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

import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.fine.PaidFine;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class PaidFinesDetailsActivity_
    extends PaidFinesDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as its view-changed listener; each setContentView override notifies it.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in initInjector attach to this activity's
        // own notifier rather than to whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // Extras are injected before super.onCreate, so paidFine and docInfo are ready before any
        // binding.
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after the extras are injected. The setContentView override triggers
        // onViewChanged and bindFineDetails, which read paidFine.
        setContentView(R.layout.paid_fines_details_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return ((T) findViewById(resId));
    }

    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the layout is attached, so the view lookups
        // in onViewChanged find the new views.
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(((HasViews) this));
    }

    public static PaidFinesDetailsActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new PaidFinesDetailsActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        amount = ((TextView) hasViews.internalFindViewById(R.id.amount));
        discountLayout = hasViews.internalFindViewById(R.id.layoutDiscount);
        fullPrice = ((TextView) hasViews.internalFindViewById(R.id.tvFullPrice));
        payInfo = ((TextView) hasViews.internalFindViewById(R.id.tvFinesPayInfo));
        fineDate = ((TextView) hasViews.internalFindViewById(R.id.fineDate));
        koap = ((TextView) hasViews.internalFindViewById(R.id.koap));
        decreeDate = ((TextView) hasViews.internalFindViewById(R.id.decreeDate));
        division = ((TextView) hasViews.internalFindViewById(R.id.division));
        decreeId = ((TextView) hasViews.internalFindViewById(R.id.decreeId));
        processStatus = ((TextView) hasViews.internalFindViewById(R.id.tvFinesProcess));
        toolbarTitle = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        carStatus = ((TextView) hasViews.internalFindViewById(R.id.tvCarSts));
        gibddDivider = hasViews.internalFindViewById(R.id.gibddDivider);
        sendGibddOrderLayout = hasViews.internalFindViewById(R.id.layoutSendGibddOrder);
        gibddOrderInfo = ((TextView) hasViews.internalFindViewById(R.id.tvGibddOrderInfo));
        gibddAnswerLayout = hasViews.internalFindViewById(R.id.layoutGibddAnswer);
        // These two views are only given click listeners and are not kept in fields.
        View view = hasViews.internalFindViewById(R.id.decreeIdContainer);
        View view5 = hasViews.internalFindViewById(R.id.support);
        // Each listener is set only if its view exists in the layout; all of them send the click
        // to handleClick.
        if (koap!= null) {
            koap.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PaidFinesDetailsActivity_.this.handleClick(view);
                }

            }
            );
        }
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PaidFinesDetailsActivity_.this.handleClick(view);
                }

            }
            );
        }
        if (view5!= null) {
            view5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PaidFinesDetailsActivity_.this.handleClick(view);
                }

            }
            );
        }
        if (sendGibddOrderLayout!= null) {
            sendGibddOrderLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PaidFinesDetailsActivity_.this.handleClick(view);
                }

            }
            );
        }
        if (gibddAnswerLayout!= null) {
            gibddAnswerLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PaidFinesDetailsActivity_.this.handleClick(view);
                }

            }
            );
        }
        // Binding comes last because it reads the view fields assigned above.
        this.bindFineDetails();
    }

    /**
     * A missing bundle or key leaves the field as it was, which is null on the first call.
     */
    private void injectExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("paidFine")) {
                paidFine = ((PaidFine) extras_.getParcelable("paidFine"));
            }
            if (extras_.containsKey("docInfo")) {
                docInfo = ((DocInfo) extras_.getParcelable("docInfo"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        this.injectExtras();
    }

    /**
     * Builds the intent that launches this screen; the setters put the parcelables under the keys
     * injectExtras reads.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<PaidFinesDetailsActivity_.IntentBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder(Context context) {
            super(context, PaidFinesDetailsActivity_.class);
        }

        /**
         * Call Activity.startActivityForResult(intent, requestCode) with the Intent  built by this builder.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch priority is support fragment, then platform fragment, then an Activity
            // context, then a plain context; only the last branch ignores requestCode, so no
            // result can come back through it.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload that takes options needs API 16 or higher; older devices drop
                    // lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned after whichever branch started the activity.
            return new PostActivityStarter(context);
        }

        public PaidFinesDetailsActivity_.IntentBuilder setPaidFine(PaidFine paidFine) {
            return super.extra("paidFine", paidFine);
        }

        public PaidFinesDetailsActivity_.IntentBuilder setDocInfo(DocInfo docInfo) {
            return super.extra("docInfo", docInfo);
        }

    }

}
