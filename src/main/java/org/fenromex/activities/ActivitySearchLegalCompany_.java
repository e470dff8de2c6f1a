/*
 * Concrete ActivitySearchLegalCompany that reads launch extras and the saved mistakeCheck, then
 * binds the error and loading views once the layout is set. onCreate installs its own notifier,
 * registers itself, runs the parent's creation, restores the previous notifier and inflates the
 * search form, which triggers onViewChanged. That callback assigns titleView, descView,
 * loadingLayout, errorLayout, problemImage and reloadButton, then calls onViewsBound. The nested
 * builder packs the findByInn and lastInn extras read back here.
 */
package main.java.org.fenromex.activities;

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

public final class ActivitySearchLegalCompany_ extends ActivitySearchLegalCompany implements HasViews, OnViewChangedListener {
  /**
   * Tells its listeners when any setContentView overload has run.
   */
  public final OnViewChangedNotifier stateHelper = new OnViewChangedNotifier();


  public static ActivitySearchLegalCompanyIntentBuilder intentBuilder(Context context) {
    return new ActivitySearchLegalCompanyIntentBuilder(context);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
     View view = findViewById(id);
    return (T) view;
  }

  /**
   * Runs after the layout is set, so every view is present before onViewsBound uses it.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    this.titleView = ((TextView) hasViews.internalFindViewById(R.id.tvErrorTitle));
    this.descView = ((TextView) hasViews.internalFindViewById(R.id.tvErrorDesc));
    this.loadingLayout = ((View) hasViews.internalFindViewById(R.id.loadingOfferLayout));
    this.errorLayout = ((View) hasViews.internalFindViewById(R.id.error));
    this.problemImage = ((ImageView) hasViews.internalFindViewById(R.id.ivProblem));
    TextView loadingTitle = ((TextView) hasViews.internalFindViewById(R.id.tvLoadingTitle));
    this.reloadButton = ((Button) hasViews.internalFindViewById(R.id.btnReload));
    onViewsBound();
  }

  /**
   * The listener is registered first, while stateHelper is the current notifier.
   */
  public final void initFromBundle(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readIntentExtras();
    restoreInstanceState(savedInstanceState);
  }

  /**
   * setContentView must come after the notifier swap; it is what sends onViewChanged to this
   * screen.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousStateHelper_ = OnViewChangedNotifier.replaceNotifier(stateHelper);
    initFromBundle(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousStateHelper_);
    setContentView(R.layout.activity_osago_search_form);
  }

  /**
   * Only mistakeCheck survives recreation; the search inputs come back from the intent extras
   * instead.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("mistakeCheck", mistakeCheck);
  }

  /**
   * Absent keys leave findByInn and lastInn at their current values.
   */
  public final void readIntentExtras() {
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("findByInn")) {
        this.findByInn = ((boolean) extras_.getBoolean("findByInn"));
      }
      if (extras_.containsKey("lastInn")) {
        this.lastInn = ((String) extras_.getString("lastInn"));
      }
    }
  }

  public final void restoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return ;
    }
    this.mistakeCheck = ((String) savedInstanceState.getString("mistakeCheck"));
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    stateHelper.notifyViewChanged(this);
  }

  /**
   * Re-reads findByInn and lastInn so they follow a new intent.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    readIntentExtras();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    stateHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    stateHelper.notifyViewChanged(this);
  }

  public static class ActivitySearchLegalCompanyIntentBuilder extends ActivityIntentBuilder<ActivitySearchLegalCompanyIntentBuilder> {

    public Fragment fragment;

    public ActivitySearchLegalCompanyIntentBuilder(Context context) {
      super(context, ActivitySearchLegalCompany_.class);
    }

    /**
     * A fragment set on the builder gets the result. Otherwise an Activity context starts for the
     * request code, and a plain context just starts the screen with no result path.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragment!= null) {
        fragment.startActivityForResult(intent, requestCode);
      } else {
        if ((context) instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          ((Context) context).startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * The with methods write the same keys that readIntentExtras reads.
     */
    public ActivitySearchLegalCompanyIntentBuilder withFindByInn(boolean value) {
      super.extra("findByInn", value);
      return this;
    }

    public ActivitySearchLegalCompanyIntentBuilder withLastInn(String value) {
      super.extra("lastInn", value);
      return this;
    }
  }
}
