/*
 * Subclass of MyFinesDetailsActivity that reads its extras and saved state into the parent's
 * fields, binds about thirty views and sends the clicks of ten of them to handleClick. onCreate
 * makes injectionHelper the current notifier while initialize and the parent's onCreate run,
 * restores the previous notifier, and then sets the layout. Each setContentView overload notifies
 * injectionHelper, which runs onViewChanged; that method ends by calling bindFine once the views
 * are assigned. Three fields survive recreation through matching keys in onSaveInstanceState and
 * restoreState. DetailsIntentBuilder writes the extras that updateDate reads.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.fenromex.data.items.fine.MyFineInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFinesDetailsActivity_ extends MyFinesDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as a listener once initialize registers it; it is notified after every
     * content-view change.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        // The extras and restored state are in place before the parent's onCreate runs.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the setContentView override, so the views and bindFine
        // run after the parent's onCreate.
        setContentView(org.fenromex.R.layout.activity_my_fines_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        // Returns null for ids absent from the layout, which is why each listener assignment below
        // checks for null.
        return findViewById(i);
    }

    private void initialize(Bundle savedInstanceState)
    {
        // Registration must come before setContentView, or onViewChanged would never run for this
        // activity.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the intent extras into fields, then saved state overwrites only carRegionKey,
        // pendingFine and refreshNeeded, which updateDate never touches.
        updateDate();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Notifies after inflation so every lookup in onViewChanged can find its view.
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    public static DetailsIntentBuilder intentBuilder(Context context)
    {
        return new DetailsIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Each cast assumes the layout's view type for that id; a different widget under the same
        // id would throw ClassCastException here.
        amountText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.amount);
        dateText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.fineDate);
        decreeDateText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.decreeDate);
        discountDeadlineText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.overdue);
        reasonText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.koap);
        divisionText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.division);
        decreeIdText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.decreeId);
        alreadyPaidButton = (Button)hasViews.internalFindViewById(org.fenromex.R.id.alreadyPaidButton);
        mistakeButton = (Button)hasViews.internalFindViewById(org.fenromex.R.id.mistakeButton);
        payButton = (Button)hasViews.internalFindViewById(org.fenromex.R.id.payButton);
        tabletPayButton = (Button)hasViews.internalFindViewById(org.fenromex.R.id.tabletPayBtn);
        gisButtonLayout = hasViews.internalFindViewById(org.fenromex.R.id.tabletPayLayout);
        orderLayout = (ViewGroup)hasViews.internalFindViewById(org.fenromex.R.id.layoutFinePhoto);
        loadingView = hasViews.internalFindViewById(org.fenromex.R.id.layoutLoadingPhotoFine);
        cardView = hasViews.internalFindViewById(org.fenromex.R.id.btnLoadFinePhoto);
        photoTitleText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvTitlePhoto);
        photoLayout = hasViews.internalFindViewById(org.fenromex.R.id.layoutBtnLoad);
        discountLayout = hasViews.internalFindViewById(org.fenromex.R.id.layoutDiscount);
        fullAmountText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvFullPrice);
        discountText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvDiscountDate);
        gibddNoticeText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.overdue_text);
        headerText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.overdue_button);
        locationText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvFinesLocation);
        locationLayout = hasViews.internalFindViewById(org.fenromex.R.id.finesLocationLayout);
        photosContainer = (ViewGroup)hasViews.internalFindViewById(org.fenromex.R.id.layoutPhoto);
        webView = (WebView)hasViews.internalFindViewById(org.fenromex.R.id.wbGetPhoto);
        statusText = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvFineStatus);
        dateLayout = hasViews.internalFindViewById(org.fenromex.R.id.layoutChangeFineStatus);
        gibddLetterLayout = hasViews.internalFindViewById(org.fenromex.R.id.gibddDivider);
        gibddNoLetterLayout = hasViews.internalFindViewById(org.fenromex.R.id.layoutSendGibddOrder);
        gibddWaitLayout = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvGibddOrderInfo);
        gibddAnswerLayout = hasViews.internalFindViewById(org.fenromex.R.id.layoutGibddAnswer);
        articleUnknownLayout = hasViews.internalFindViewById(org.fenromex.R.id.fineDescLoading);
        dateUnknownLayout = hasViews.internalFindViewById(org.fenromex.R.id.fineDateLoading);
        gibddFormLayout = hasViews.internalFindViewById(org.fenromex.R.id.no_pay);
        // decreeIdContainer is kept only long enough to attach a click listener; it has no field.
        View view = hasViews.internalFindViewById(org.fenromex.R.id.decreeIdContainer);
        // Ten views share handleClick, which gets the clicked view and can tell them apart by it.
        // A view missing from the layout is skipped rather than failing.
        if(payButton != null)
            payButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(headerText != null)
            headerText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(reasonText != null)
            reasonText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(alreadyPaidButton != null)
            alreadyPaidButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(mistakeButton != null)
            mistakeButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(cardView != null)
            cardView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(tabletPayButton != null)
            tabletPayButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(gibddNoLetterLayout != null)
            gibddNoLetterLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        if(gibddAnswerLayout != null)
            gibddAnswerLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesDetailsActivity_.this.handleClick(view1);
                }

            });
        // Runs after all view fields and listeners are set, so bindFine can fill views that exist
        // and skip null ones.
        bindFine();
    }

    private void updateDate()
    {
        // Only keys present in the extras change fields. An intent with just fineInfo sets fine
        // and leaves the boolean fields at their current values.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            if(bundle.containsKey("fineInfo"))
                fine = (MyFineInfo)bundle.getParcelable("fineInfo");
            // The Serializable is cast to a raw HashMap; a value of another type under this key
            // throws ClassCastException. withSupportMetadata stores a HashMap<String, String>.
            if(bundle.containsKey("supportMetadata"))
                extras = (HashMap)bundle.getSerializable("supportMetadata");
            if(bundle.containsKey("fromPush"))
                paymentMode = bundle.getBoolean("fromPush");
            if(bundle.containsKey("isMultiCheck"))
                hasCarDoc = bundle.getBoolean("isMultiCheck");
            if(bundle.containsKey("manyDocuments"))
                docRequested = bundle.getBoolean("manyDocuments");
            if(bundle.containsKey("fromCache"))
                saleDiscountAvailable = bundle.getBoolean("fromCache");
            // Read as an int, matching withFromOrderOpen; a value stored as another type makes
            // getInt return 0.
            if(bundle.containsKey("fromOrderOpen"))
                orderId = bundle.getInt("fromOrderOpen");
            if(bundle.containsKey("isFromGibdd"))
                gibddLetterEnabled = bundle.getBoolean("isFromGibdd");
            if(bundle.containsKey("loadingFineInfo"))
                gibddOnlyMode = bundle.getBoolean("loadingFineInfo");
        }
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        // Re-reads extras from the new intent; absent keys keep their old field values.
        updateDate();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Keys must match restoreState; a mismatch would restore null or false after recreation.
        bundle.putString("carNumber", carRegionKey);
        bundle.putParcelable("finalFineInfo", pendingFine);
        bundle.putBoolean("finesWasUpdate", refreshNeeded);
    }

    private void restoreState(Bundle bundle)
    {
        // Null on first creation, so the three fields keep their initial values.
        if(bundle != null)
        {
            carRegionKey = bundle.getString("carNumber");
            pendingFine = (MyFineInfo)bundle.getParcelable("finalFineInfo");
            refreshNeeded = bundle.getBoolean("finesWasUpdate");
        }
    }

    /**
     * Builds the intent that opens this activity; the with* methods mirror the keys read in
     * updateDate.
     */
    public static class DetailsIntentBuilder extends ActivityIntentBuilder<DetailsIntentBuilder>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Checks the support fragment first, then the platform fragment, then an Activity
            // context; any other context uses startActivity, which ignores requestCode. The SDK 16
            // branches pick the overloads that accept lastOptions.
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else
            if(fragment != null)
            {
                if(android.os.Build.VERSION.SDK_INT >= 16)
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                else
                    fragment.startActivityForResult(intent, requestCode);
            } else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            else
            if(android.os.Build.VERSION.SDK_INT >= 16)
                context.startActivity(intent, lastOptions);
            else
                context.startActivity(intent);
            // Wraps the launching context so the caller can run follow-up calls after the start.
            return new PostActivityStarter(context);
        }

        /**
         * Stored as a Parcelable, which updateDate reads back with getParcelable into fine.
         */
        public DetailsIntentBuilder withFineInfo(MyFineInfo myfineinfo)
        {
            return super.extra("fineInfo", myfineinfo);
        }

        /**
         * Stored as Serializable; updateDate reads it with getSerializable and casts it to
         * HashMap.
         */
        public DetailsIntentBuilder withSupportMetadata(HashMap<String, String> hashmap)
        {
            return super.extra("supportMetadata", hashmap);
        }

        public DetailsIntentBuilder withFromPush(boolean flag)
        {
            return super.extra("fromPush", flag);
        }

        public DetailsIntentBuilder withIsMultiCheck(boolean flag)
        {
            return super.extra("isMultiCheck", flag);
        }

        public DetailsIntentBuilder withManyDocuments(boolean flag)
        {
            return super.extra("manyDocuments", flag);
        }

        public DetailsIntentBuilder withFromCache(boolean flag)
        {
            return super.extra("fromCache", flag);
        }

        public DetailsIntentBuilder withFromOrderOpen(int i)
        {
            // An int extra; for example withFromOrderOpen(7) leads updateDate to set orderId to 7.
            return super.extra("fromOrderOpen", i);
        }

        public DetailsIntentBuilder withIsFromGibdd(boolean flag)
        {
            return super.extra("isFromGibdd", flag);
        }

        public DetailsIntentBuilder withLoadingFineInfo(boolean flag)
        {
            return super.extra("loadingFineInfo", flag);
        }

        public DetailsIntentBuilder(Context context)
        {
            // Targets MyFinesDetailsActivity_, so the started activity runs the extra reading and
            // view binding above.
            super(context, MyFinesDetailsActivity_.class);
        }
    }

}
