/*
 * Extends ActivityAutoIcon with the AndroidAnnotations wiring. onCreate installs this object's
 * OnViewChangedNotifier, reads the "index" extra and restores the saved icon fields, and only then
 * lets the parent's onCreate run before inflating activity_auto_icon. Each setContentView variant
 * fires the notifier, which calls onViewChanged to attach click handlers to the vehicle layouts
 * and the save button and then call initViews. onSaveInstanceState and restoreState share four
 * bundle keys, so both must change together. ActivityAutoIconBuilder builds the Intent that
 * carries the index and chooses how to start it.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityAutoIcon_ extends ActivityAutoIcon
    implements HasViews, OnViewChangedListener {

  /**
   * Listeners registered while this notifier is the installed one are called by notifyViewChanged
   * after each setContentView.
   */
  public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public static ActivityAutoIconBuilder builder(Context context) {
    return new ActivityAutoIconBuilder(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installing this notifier makes the registerOnViewChangedListener call inside injectState
    // attach to it; the previous notifier is put back right after super.onCreate, so the swap
    // lasts only for this creation step.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so vehicleIndex and the restored icon fields are already set when
    // the parent's onCreate runs.
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating here triggers onViewChanged, so initViews runs after state injection and after the
    // parent's onCreate.
    setContentView(R.layout.activity_auto_icon);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads extras from a replacing Intent; if the new Intent lacks "index", vehicleIndex keeps
    // its old value.
    readIntentExtras();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match those read in restoreState.
    outState.putInt("lastAutoType", selectedCategory);
    outState.putInt("lastAutoResID", autoIconRes);
    outState.putInt("lastJeepResID", jeepIconRes);
    outState.putInt("lastBikeResID", bikeIconRes);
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

  /**
   * Extras are read first and saved state second; the listener registration only reaches this
   * activity's notifier while it is installed, as in onCreate.
   */
  public final void injectState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readIntentExtras();
    restoreState(savedInstanceState);
  }

  public final void readIntentExtras() {
    Bundle extras_ = ActivityAutoIcon_.this.getIntent().getExtras();
    if (extras_ != null) {
      // vehicleIndex is left unchanged when the key is absent.
      if (extras_.containsKey("index")) {
        vehicleIndex = extras_.getInt("index");
      }
    }
  }

  public final void restoreState(Bundle instanceState) {
    if (instanceState == null) {
      return;
    }
    // Bundle.getInt returns 0 for a missing key, so a bundle saved without these entries sets all
    // four fields to 0.
    selectedCategory = instanceState.getInt("lastAutoType");
    autoIconRes = instanceState.getInt("lastAutoResID");
    jeepIconRes = instanceState.getInt("lastJeepResID");
    bikeIconRes = instanceState.getInt("lastBikeResID");
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: if the found view is not a T, the ClassCastException surfaces at the caller.
    return ((T) findViewById(id));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    View view6_ = hasViews.internalFindViewById(R.id.layoutDefIcon);
    View view7_ = hasViews.internalFindViewById(R.id.layoutAuto);
    View view4_ = hasViews.internalFindViewById(R.id.layoutBike);
    View view2_ = hasViews.internalFindViewById(R.id.layoutJeep);
    View view0_ = hasViews.internalFindViewById(R.id.layoutTank);
    View view3_ = hasViews.internalFindViewById(R.id.layoutMiniBus);
    View view_ = hasViews.internalFindViewById(R.id.layoutTractor);
    View view1_ = hasViews.internalFindViewById(R.id.layoutBat);
    View view5_ = hasViews.internalFindViewById(R.id.layoutDeLorean);
    View button = hasViews.internalFindViewById(R.id.btnSaveAutoIcon);
    // Each view is optional in the layout; a missing id is skipped, and every listener forwards to
    // the same onClick.
    if (view6_!= null) {
      view6_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (view7_!= null) {
      view7_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (view4_!= null) {
      view4_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (view2_!= null) {
      view2_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (view0_!= null) {
      view0_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (view3_!= null) {
      view3_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (view_!= null) {
      view_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (view1_!= null) {
      view1_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (view5_!= null) {
      view5_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    if (button!= null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityAutoIcon_.this.onClick(view);
        }
      });
    }
    // Called last, so every click handler is in place before initViews runs.
    initViews();
  }

  /**
   * Fluent Intent builder; setIndex stores the "index" extra that readIntentExtras reads back into
   * vehicleIndex.
   */
  public static class ActivityAutoIconBuilder
      extends ActivityIntentBuilder<ActivityAutoIconBuilder> {

    public Fragment fragment;

    public ActivityAutoIconBuilder(Context context) {
      super(context, ActivityAutoIcon_.class);
    }

    public ActivityAutoIconBuilder setIndex(int index) {
      super.extra("index", index);
      return ActivityAutoIconBuilder.this;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A set fragment takes precedence; without one, an Activity context starts for result with
      // lastOptions, while any other Context uses plain startActivity, so requestCode is dropped
      // and no result comes back.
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
