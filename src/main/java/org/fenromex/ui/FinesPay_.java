/*
 * Subclass of FinesPay that fills its fields from the launch extras and the saved state, inflates
 * the payment form layout and binds its views. onCreate installs this activity's notifier and runs
 * init_ before FinesPay.onCreate. init_ creates the helper, registers the listener, reads the
 * extras and then the saved bundle. onCreate then restores the previous notifier and sets the
 * content view, which fires onViewChanged to look up the error, progress and retry views and call
 * setupWebView. setIntent re-reads the extras, two fields are carried across recreation, and the
 * nested IntentBuilder writes extras under the same keys that loadPaymentForm reads.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import o.FinesPayHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class FinesPay_
    extends FinesPay
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; init_ registers the listener while it is the current
     * notifier, and each setContentView override notifies it.
     */
    private final OnViewChangedNotifier binder_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so fields from the extras and the saved bundle are set
        // when FinesPay.onCreate runs. The value returned here is passed back to replaceNotifier afterwards.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
        // This call is what triggers onViewChanged with the form layout in place, after
        // FinesPay.onCreate has returned.
        setContentView(R.layout.my_fines_pay_form);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is inferred at the call site, so a view of the wrong class fails with
        // ClassCastException where the result is cast or assigned, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // The helper is given this activity and exists before FinesPay.onCreate runs.
        toggles = new FinesPayHelper(this);
        // The static registration goes to the notifier that is current at this point, which is
        // binder_ as installed in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Extras are read before the saved bundle, but the two write disjoint fields, so neither
        // overwrites the other.
        loadPaymentForm();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change re-runs onViewChanged, so the view fields and setupWebView follow
        // the latest layout.
        binder_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        binder_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        binder_.notifyViewChanged((HasViews) this);
    }

    /**
     * Entry point for launching: chain the setters, then start, e.g.
     * builder(ctx).setAmount(x).startForResult(1).
     */
    public static FinesPay_.IntentBuilder builder(Context context) {
        return new FinesPay_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up on the passed HasViews (this activity), and a missing id leaves that
        // field null. setupWebView runs last, after all five fields are assigned.
        errorView = ((View) hasViews.internalFindViewById(R.id.error));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        retryButton = hasViews.internalFindViewById(R.id.btnReload);
        errorTitle = ((TextView) hasViews.internalFindViewById(R.id.tvErrorTitle));
        errorDescription = ((TextView) hasViews.internalFindViewById(R.id.tvErrorDesc));
        setupWebView();
    }

    private void loadPaymentForm() {
        // Only keys present in the extras are copied, so absent keys leave the current field value
        // untouched, and null extras change nothing.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Keys map to fields as the IntentBuilder setters write them: "amount" into uin,
            // "amountFull" into docNumber, "profit" into amount, "fromPush" into sendReceipt,
            // "fromOrderOpen" into paymentIndex and "payFrom" into paymentTitle.
            if (extras.containsKey("fineIds")) {
                fineIds = extras.getStringArrayList("fineIds");
            }
            if (extras.containsKey("amount")) {
                uin = extras.getString("amount");
            }
            if (extras.containsKey("amountFull")) {
                docNumber = extras.getString("amountFull");
            }
            if (extras.containsKey("profit")) {
                amount = extras.getString("profit");
            }
            if (extras.containsKey("fromPush")) {
                sendReceipt = extras.getBoolean("fromPush");
            }
            if (extras.containsKey("fromOrderOpen")) {
                paymentIndex = extras.getInt("fromOrderOpen");
            }
            if (extras.containsKey("payFrom")) {
                paymentTitle = extras.getString("payFrom");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The new intent is stored first so loadPaymentForm reads its extras. Fields whose keys
        // the new intent lacks keep the values from the earlier one.
        super.setIntent(newIntent);
        loadPaymentForm();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restoreState. The super call before them lets the
        // base activity save its own state into the same bundle.
        bundle.putBoolean("mayLogSuccessPay", successPending);
        bundle.putString("deviceId", deviceId);
    }

    private void restoreState(Bundle savedInstanceState) {
        // The bundle is null on first launch, which leaves both fields at the values FinesPay
        // gives them. getBoolean on a bundle lacking the key yields false.
        if (savedInstanceState!= null) {
            successPending = savedInstanceState.getBoolean("mayLogSuccessPay");
            deviceId = savedInstanceState.getString("deviceId");
        }
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<FinesPay_.IntentBuilder>
    {

        /**
         * When non-null, startForResult launches through this platform fragment, though
         * supportFragment_ takes precedence over it.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public IntentBuilder(Context context) {
            super(context, FinesPay_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in this order: support fragment, platform fragment,
            // activity context, then any other context. In the last case startActivity is used
            // without the request code, so no result comes back.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle is passed only where the fragment overload that takes it
                    // exists (API 16 and up).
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
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes one extra under the key loadPaymentForm reads. For example,
         * setAmount("x") stores "x" under "amount", which ends up in the uin field.
         */
        public FinesPay_.IntentBuilder setFineIds(ArrayList<String> fineIds) {
            return ((FinesPay_.IntentBuilder) super.extra("fineIds", fineIds));
        }

        public FinesPay_.IntentBuilder setAmount(String uin) {
            return ((FinesPay_.IntentBuilder) super.extra("amount", uin));
        }

        public FinesPay_.IntentBuilder setAmountFull(String docNumber) {
            return ((FinesPay_.IntentBuilder) super.extra("amountFull", docNumber));
        }

        public FinesPay_.IntentBuilder setProfit(String amount) {
            return ((FinesPay_.IntentBuilder) super.extra("profit", amount));
        }

        /**
         * Boolean and int setters store primitives, matching the getBoolean and getInt reads in
         * loadPaymentForm.
         */
        public FinesPay_.IntentBuilder setFromPush(boolean fromPush) {
            return ((FinesPay_.IntentBuilder) super.extra("fromPush", fromPush));
        }

        public FinesPay_.IntentBuilder setFromOrderOpen(int fromOrderOpen) {
            return ((FinesPay_.IntentBuilder) super.extra("fromOrderOpen", fromOrderOpen));
        }

        public FinesPay_.IntentBuilder setPayFrom(String payFrom) {
            return ((FinesPay_.IntentBuilder) super.extra("payFrom", payFrom));
        }

    }

}
