/*
 * Adds launch, restore and view wiring to the offer screen. onCreate swaps in this instance's
 * notifier, registers the activity, copies intent extras and any saved bundle into inherited
 * fields, runs the base onCreate, restores the old notifier and only then sets the layout. Setting
 * the layout fires the notifier, so onViewChanged binds the error and loading views and calls
 * setupScreen once every field is loaded. The nested Builder writes the extras that loadExtras
 * reads.
 */
package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.HashSet;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.fenromex.R;

public final class ActivityOsagoOffer_ extends ActivityOsagoOffer
    implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static ActivityOsagoOffer_.Builder newBuilder(Context context) {
        return new ActivityOsagoOffer_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whatever replaceNotifier returns is passed back to it right after super.onCreate, so the swap
        // spans only the injection and the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base onCreate already sees extras and restored values;
        // the registration inside it lands on the notifier installed just above.
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the restore step, and the lookups in onViewChanged need this layout.
        setContentView(R.layout.activity_osago_offer);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier is told only after super, so the new views exist when internalFindViewById looks them up.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // restoreState reads these back under the same strings, e.g. "lastOfferID" into
        // lastOfferId; a key changed on only one side comes back null after recreation.
        outState.putString("lastOfferID", lastOfferId);
        outState.putString("lastCompany", lastCompany);
        outState.putSerializable("payUrls", urlsByOffer);
        outState.putString("lastSmsCodeInguru", pendingCode);
    }

    /**
     * loadExtras assigns only keys that are present, so a field whose key the new intent lacks
     * keeps its old value.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    public final void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
        restoreState(savedInstanceState);
    }

    public final void loadExtras() {
        // getExtras is null when the intent carries no extras, and then every field stays as it
        // was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("offerIds")) {
                // The cast expects the HashSet that Builder.setOfferIds stores; any other
                // Serializable under this key throws ClassCastException.
                offerIds = ((HashSet<String> ) extras_.getSerializable("offerIds"));
            }
            if (extras_.containsKey("osagoType")) {
                mode = extras_.getInt("osagoType");
            }
            // Without this key forceReload keeps its prior value instead of dropping to false; no
            // Builder setter writes it.
            if (extras_.containsKey("diagnosticCardMistake")) {
                forceReload = extras_.getBoolean("diagnosticCardMistake");
            }
        }
    }

    public final void restoreState(Bundle inState) {
        // A first launch passes null, so the fields keep their base-class values; a key missing
        // from a non-null bundle yields null.
        if (inState == null) {
            return ;
        }
        lastOfferId = inState.getString("lastOfferID");
        lastCompany = inState.getString("lastCompany");
        urlsByOffer = ((HashMap<String, String> ) inState.getSerializable("payUrls"));
        pendingCode = inState.getString("lastSmsCodeInguru");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected type fails only at the caller's assignment;
        // an id not in the layout gives null.
        return ((T) findViewById(id));
    }

    /**
     * The lookups run first so setupScreen sees every view field assigned; setting another layout
     * repeats the whole binding.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tvErrorTitle));
        descView = ((TextView) hasViews.internalFindViewById(R.id.tvErrorDesc));
        loadingLayout = hasViews.internalFindViewById(R.id.loadingOfferLayout);
        errorLayout = hasViews.internalFindViewById(R.id.error);
        problemImage = ((ImageView) hasViews.internalFindViewById(R.id.ivProblem));
        TextView progressTitleView = ((TextView) hasViews.internalFindViewById(R.id.tvLoadingTitle));
        reloadButton = ((Button) hasViews.internalFindViewById(R.id.btnReload));
        setupScreen();
    }

    public static class Builder
        extends ActivityIntentBuilder<ActivityOsagoOffer_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoOffer_.class);
        }

        public ActivityOsagoOffer_.Builder setOfferIds(HashSet<String> offerIds) {
            super.extra("offerIds", offerIds);
            return this;
        }

        public ActivityOsagoOffer_.Builder setOsagoType(int osagoType) {
            super.extra("osagoType", osagoType);
            return this;
        }

        /**
         * A set fragment takes priority; an Activity context starts for result with lastOptions;
         * any other context gets a plain startActivity, dropping requestCode so no result comes
         * back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
