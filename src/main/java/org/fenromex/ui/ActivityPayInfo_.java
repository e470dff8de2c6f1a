/*
 * Extends ActivityPayInfo with the AndroidAnnotations wiring. onCreate installs its own
 * OnViewChangedNotifier, reads the fine id and three boolean extras and the saved
 * receiptCachedAsFile flag before the parent's onCreate, then inflates activity_pay_info.
 * Inflation fires onViewChanged, which fills the parent's view fields, routes the email and print
 * clicks to onClick and then calls initialize. ActivityPayInfoBuilder writes the same extra keys
 * into the starting Intent.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityPayInfo_ extends ActivityPayInfo
    implements HasViews, OnViewChangedListener {

  public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public static ActivityPayInfoBuilder builder(Context context) {
    return new ActivityPayInfoBuilder(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapped in only for the creation step, so the listener registration in injectState lands on
    // this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_pay_info);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A replacing Intent is read again, overwriting only the fields whose keys it carries.
    readIntentExtras();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the key "checked", which restoreState reads back.
    outState.putBoolean("checked", receiptCachedAsFile);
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

  public final void injectState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readIntentExtras();
    restoreState(savedInstanceState);
  }

  public final void readIntentExtras() {
    Bundle extras_ = ActivityPayInfo_.this.getIntent().getExtras();
    if (extras_ != null) {
      // Each field keeps its previous value when its key is absent; the keys do not match the
      // field names, so "receiptAvailable" fills dataLoaded and "insapp" fills isPaymentOrder.
      if (extras_.containsKey("fineId")) {
        fineId = extras_.getString("fineId");
      }
      if (extras_.containsKey("receiptAvailable")) {
        dataLoaded = extras_.getBoolean("receiptAvailable");
      }
      if (extras_.containsKey("insapp")) {
        isPaymentOrder = extras_.getBoolean("insapp");
      }
      if (extras_.containsKey("receipt")) {
        isFineReceipt = extras_.getBoolean("receipt");
      }
    }
  }

  public final void restoreState(Bundle instanceState) {
    if (instanceState == null) {
      return;
    }
    // getBoolean returns false for a missing key.
    receiptCachedAsFile = instanceState.getBoolean("checked");
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The casts fail with ClassCastException if a layout id is bound to a different widget type.
    titleView = ((TextView) hasViews.internalFindViewById(R.id.tvErrorTitle));
    descView = ((TextView) hasViews.internalFindViewById(R.id.tvErrorDesc));
    loadingLayout = hasViews.internalFindViewById(R.id.loadingOfferLayout);
    errorLayout = hasViews.internalFindViewById(R.id.error);
    problemImage = ((ImageView) hasViews.internalFindViewById(R.id.ivProblem));
    TextView loadingText = ((TextView) hasViews.internalFindViewById(R.id.tvLoadingTitle));
    reloadButton = ((Button) hasViews.internalFindViewById(R.id.btnReload));
    View btnEmail = hasViews.internalFindViewById(R.id.btnEmail);
    View tvPrint = hasViews.internalFindViewById(R.id.tvPrint);
    // Click handlers are attached only to views present in the layout, and both forward to the
    // same onClick.
    if (btnEmail!= null) {
      btnEmail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityPayInfo_.this.onClick(view);
        }
      });
    }
    if (tvPrint!= null) {
      tvPrint.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityPayInfo_.this.onClick(view);
        }
      });
    }
    // Runs after every view field above is assigned; a field whose id is absent from the layout is
    // null here.
    initialize();
  }

  /**
   * Each setter writes the extra key that readIntentExtras reads, so setInsapp(true) ends up as
   * isPaymentOrder set to true.
   */
  public static class ActivityPayInfoBuilder
      extends ActivityIntentBuilder<ActivityPayInfoBuilder> {

    public Fragment fragment;

    public ActivityPayInfoBuilder(Context context) {
      super(context, ActivityPayInfo_.class);
    }

    public ActivityPayInfoBuilder setFineId(String fineId) {
      super.extra("fineId", fineId);
      return ActivityPayInfoBuilder.this;
    }

    public ActivityPayInfoBuilder setInsapp(boolean insapp) {
      super.extra("insapp", insapp);
      return ActivityPayInfoBuilder.this;
    }

    public ActivityPayInfoBuilder setReceipt(boolean receipt) {
      super.extra("receipt", receipt);
      return ActivityPayInfoBuilder.this;
    }

    public ActivityPayInfoBuilder setReceiptAvailable(boolean receiptAvailable) {
      super.extra("receiptAvailable", receiptAvailable);
      return ActivityPayInfoBuilder.this;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment is used first, then an Activity context with lastOptions; any other Context
      // falls back to startActivity, which ignores requestCode.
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
