/*
 * Concrete ActivityLegalEntity that reads its launch extras and saved state into the parent's
 * fields, then wires views through an OnViewChangedNotifier. onCreate installs its own notifier,
 * registers itself, runs the parent's creation, restores the previous notifier and sets the
 * layout, which triggers onViewChanged and so setupViews. The nested builder packs the same extra
 * keys that readIntentExtras reads.
 */
package main.java.org.fenromex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.fenromex.data.LegalEntity;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityLegalEntity_ extends ActivityLegalEntity implements HasViews, OnViewChangedListener {
  /**
   * Collects listeners registered during onCreate and tells them when the content view is set.
   */
  public final OnViewChangedNotifier stateHelper = new OnViewChangedNotifier();


  public static ActivityLegalEntityIntentBuilder intentBuilder(Context context) {
    return new ActivityLegalEntityIntentBuilder(context);
  }

  /**
   * Registration here goes to stateHelper, because onCreate has made it the current notifier.
   */
  public final void initFromBundle(Bundle savedInstanceState) {
    readIntentExtras();
    restoreInstanceState(savedInstanceState);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  /**
   * The keys differ from the field names: fromFines sets fromFinesRequest and multiCheck sets
   * autoRequest. An absent key leaves its field unchanged.
   */
  public final void readIntentExtras() {
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("index")) {
        this.index = ((int) extras_.getInt("index"));
      }
      if (extras_.containsKey("fromFines")) {
        this.fromFinesRequest = ((boolean) extras_.getBoolean("fromFines"));
      }
      if (extras_.containsKey("multiCheck")) {
        this.autoRequest = ((boolean) extras_.getBoolean("multiCheck"));
      }
    }
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
     View view = findViewById(id);
    return (T) view;
  }

  /**
   * A fresh start passes null and keeps the defaults; otherwise the keys written in
   * onSaveInstanceState are read back.
   */
  public final void restoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return ;
    }
    this.originalEntity = ((LegalEntity) savedInstanceState.getParcelable("initLegalEntity"));
    this.companyName = ((String) savedInstanceState.getString("lastCompany"));
    this.lastSelectedKpp = ((String) savedInstanceState.getString("lastCompanyKpp"));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    setupViews();
  }

  /**
   * The order matters: the listener must be registered while stateHelper is current, and
   * setContentView must come last so onViewChanged finds the inflated views.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousStateHelper_ = OnViewChangedNotifier.replaceNotifier(stateHelper);
    initFromBundle(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousStateHelper_);
    setContentView(R.layout.activity_legal_entity);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("initLegalEntity", originalEntity);
    outState.putString("lastCompany", companyName);
    outState.putString("lastCompanyKpp", lastSelectedKpp);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    stateHelper.notifyViewChanged(this);
  }

  /**
   * Re-reads the extras so a new intent updates the fields; keys missing from it keep their old
   * values.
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

  public static class ActivityLegalEntityIntentBuilder extends ActivityIntentBuilder<ActivityLegalEntityIntentBuilder> {

    public Fragment fragment;

    public ActivityLegalEntityIntentBuilder(Context context) {
      super(context, ActivityLegalEntity_.class);
    }

    /**
     * A fragment set on the builder receives the result. Otherwise an Activity context starts the
     * screen for the request code with the last options, and any other context falls back to a
     * plain start that returns no result.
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
     * Each with method writes the key that readIntentExtras reads.
     */
    public ActivityLegalEntityIntentBuilder withIndex(int value) {
      super.extra("index", value);
      return this;
    }

    public ActivityLegalEntityIntentBuilder withFromFines(boolean value) {
      super.extra("fromFines", value);
      return this;
    }

    public ActivityLegalEntityIntentBuilder withMultiCheck(boolean value) {
      super.extra("multiCheck", value);
      return this;
    }
  }
}
