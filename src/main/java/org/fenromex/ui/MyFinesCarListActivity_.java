/*
 * Extends the car list activity to bind its views and to fill its fields from the launching
 * intent. On creation it builds a presenter, registers itself as the view listener, copies intent
 * extras into fields, restores one flag from saved state, and only then sets the layout. Each
 * setContentView override fires the notifier, whose onViewChanged callback looks up the toolbar,
 * tabs, pager, support button and title and then calls setupViews. The saved flag goes out under
 * "forceBackNavigation" and comes back through restoreState, and setIntent reruns the extra
 * copying so that a new intent refreshes the fields.
 */
package main.java.org.reactivephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import main.java.org.reactivephone.ui.helpers.SlidingTabLayout;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import common.AppUsageTracker;
import o.CarListPresenter;
import o.FinesCarHelper;
import o.SupportClickListener;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class MyFinesCarListActivity_ extends MyFinesCarListActivity
    implements HasViews, OnViewChangedListener 
{

  /**
   * Belongs to this instance; onCreate makes it the current notifier, so the
   * registerOnViewChangedListener call in initialize attaches this activity to it.
   */
  private final OnViewChangedNotifier delegate;

  public MyFinesCarListActivity_() {
    super();
    delegate = new OnViewChangedNotifier();
  }
  
  @Override
  public void onCreate(Bundle bundle) {
    // This activity's own delegate is current while initialize and super.onCreate run. The
    // delegate returned by replaceNotifier is put back afterwards.
    OnViewChangedNotifier delegate = OnViewChangedNotifier.replaceNotifier(this.delegate);
    // initialize runs before super.onCreate, so the presenter, the intent fields and the restored
    // flag are already set when the base class's onCreate runs.
    initialize(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(delegate);
    // Each setContentView overload calls delegate.notifyViewChanged, so views are bound whichever overload
    // sets the layout.
    setContentView(R.layout.activity_my_fines_tabbed_list);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lets onViewChanged find views through the HasViews interface; an id absent from the current
    // layout gives null.
    return findViewById(id);
  }

  private void initialize(Bundle savedInstanceState) {
    pollState = new CarListPresenter(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    showNameCarDialog();    
    // A null bundle on first launch leaves nameDialogShown at its default.
    restoreState(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after super.setContentView means the layout's views exist by the time
    // onViewChanged looks them up.
    delegate.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    delegate.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    delegate.notifyViewChanged(this);
  }
  
  /**
   * Static factory that makes a new FinesCarHelper for the given context on each call.
   */
  public static FinesCarHelper createHelper(Context activity) {
	return new FinesCarHelper(activity);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The extra back handling applies only while the launch count is below 5; for example, with
    // count 3 a first BACK press (repeat count 0) calls onBackPressed, and the event still goes on
    // to super.onKeyDown. A held key with a repeat count above 0 skips the extra call.
    if (AppUsageTracker.getLaunchCount() < 5) {
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        onBackPressed();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews host) {
    // A view missing from the layout leaves its field null; only supportButton is null-checked
    // here.
    tabLayout = (SlidingTabLayout) host.internalFindViewById(R.id.sliding_tabs);
    toolbar = (Toolbar) host.internalFindViewById(R.id.my_awesome_toolbar);
    viewPager = (ViewPager) host.internalFindViewById(R.id.pager);
    supportButton = (ImageButton) host.internalFindViewById(R.id.support);
    titleView = (TextView) host.internalFindViewById(R.id.toolbar_title);

    if (supportButton != null) {
      supportButton.setOnClickListener(new SupportClickListener(this));
    }
    // Runs after every view field is assigned, so setupViews sees the bound views.
    setupViews();
  }

  private void showNameCarDialog() {
    // Each extra is copied only when its key is present, so a missing key keeps the field's
    // current value, and with no extras nothing changes.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("successGibddCheckBefore")) {
        isDriverOnly = extras.getBoolean("successGibddCheckBefore");
      }

      if (extras.containsKey("driverJson")) {
        cachedDriverJson = extras.getString("driverJson");
      }

      if (extras.containsKey("rphJson")) {
        cachedCarJson = extras.getString("rphJson");
      }

      if (extras.containsKey("gibddRequestError")) {
        ownerLastName = extras.getString("gibddRequestError");
      }

      if (extras.containsKey("certificateId")) {
        carCertificate = extras.getString("certificateId");
      }

      if (extras.containsKey("regionId")) {
        carRegion = extras.getString("regionId");
      }

      if (extras.containsKey("driverName")) {
        driverSeries = extras.getString("driverName");
      }

      if (extras.containsKey("gibddJson")) {
        carId = extras.getString("gibddJson");
      }

      if (extras.containsKey("gibddStatus")) {
        ownerFirstName = extras.getString("gibddStatus");
      }

      if (extras.containsKey("carId")) {
        carRegistration = extras.getString("carId");
      }

      if (extras.containsKey("gibddErrorCode")) {
        pageMode = extras.getInt("gibddErrorCode");
      }

      if (extras.containsKey("carPosition")) {
        carIndex = extras.getInt("carPosition");
      }

      if (extras.containsKey("gibddErrorMessageId")) {
        titleResId = extras.getInt("gibddErrorMessageId");
      }

      if (extras.containsKey("driverConnectionError")) {
        driverError = extras.getString("driverConnectionError");
      }

      if (extras.containsKey("rphConnectionError")) {
        carError = extras.getString("rphConnectionError");
      }

      if (extras.containsKey("driverLicense")) {
        driverLicense = extras.getString("driverLicense");
      }
    }

  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Rereads the new intent's extras; any key it lacks keeps the value taken from the earlier
    // intent.
    showNameCarDialog();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written under the same key that restoreState reads back.
    outState.putBoolean("forceBackNavigation", nameDialogShown);
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // getBoolean gives false when the key is absent.
      nameDialogShown = savedInstanceState.getBoolean("forceBackNavigation");
    }
  }
}
