/*
 * Binds ActivityFinesRequestDriver to its layout through AndroidAnnotations. onCreate reads the
 * intent extras and the saved withError flag. setContentView then notifies onViewChanged, which
 * looks up the views, routes clicks to the parent's onClick and finally calls init. The nested
 * builder writes the same extra keys that readExtras reads, so the two must stay matched.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import main.java.org.fenromex.data.items.MyFinesCar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityFinesRequestDriver_ extends ActivityFinesRequestDriver
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier binder_viewbinder = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes binder_viewbinder the current notifier, so
    // registerOnViewChangedListener inside initFromBundle attaches this activity to it. The
    // previous notifier is put back after super.onCreate.
    OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(binder_viewbinder);
    initFromBundle(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousViewBinder);
    // Called after super.onCreate, so the notification reaches onViewChanged, and through it init,
    // only once the extras and saved state are already in the fields.
    setContentView(R.layout.fines_request_driver);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void initFromBundle(Bundle savedInstanceState_) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readExtras();
    restoreSavedInstanceState(savedInstanceState_);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies the binder, so changing the content view runs
    // onViewChanged, and therefore init, again.
    binder_viewbinder.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    binder_viewbinder.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    binder_viewbinder.notifyViewChanged((HasViews) this);
  }

  public static FinesRequestDriverIntentBuilder intentBuilder(Context context) {
    return new FinesRequestDriverIntentBuilder(context);
  }

  public static FinesRequestDriverIntentBuilder intentBuilder(Fragment supportFragment) {
    return new FinesRequestDriverIntentBuilder(supportFragment);
  }
  @Override
  public void onViewChanged(HasViews provider) {
    // A view that is not in the layout comes back null here. The hint view, skip view and btnCheck
    // get a listener only when they are found.
    tvTextSize = (TextView) provider.internalFindViewById(R.id.tvTextSize );
    driverLicense = (EditText) provider.internalFindViewById(R.id.driverLicense );
    btnCheck = (Button) provider.internalFindViewById(R.id.btnCheck );
    tilDriverLicense = (TextInputLayout) provider.internalFindViewById(R.id.tilDriverLicense );
    View view_ivDriverHint_ = provider.internalFindViewById(R.id.ivDriverHint );
    View view_btnSkip_ = provider.internalFindViewById(R.id.btnSkip );
    if (view_ivDriverHint_ != null) {
      // All three click listeners forward to the parent's onClick, which branches on the view id.
      view_ivDriverHint_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityFinesRequestDriver_.this.onClick(view);
        }
      }
      );
    }
    if (view_btnSkip_ != null) {
      view_btnSkip_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityFinesRequestDriver_.this.onClick(view);
        }
      }
      );
    }
    if (btnCheck != null) {
      btnCheck.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityFinesRequestDriver_.this.onClick(view);
        }
      }
      );
    }
    // init runs last, after every view field has been assigned.
    init();
  }

  private void readExtras() {
    final Bundle args_ = getIntent().getExtras();
    // Only keys present in the extras overwrite the fields, so missing keys keep their defaults,
    // such as the default from label. A from key stored with a null value replaces the label with
    // null.
    if (args_!= null) {
      if ((args_.containsKey("isFirstInput"))) {
        isFirstInput = args_.getBoolean("isFirstInput");
      }
      if ((args_.containsKey("fromWelcome"))) {
        fromWelcome = args_.getBoolean("fromWelcome");
      }
      if ((args_.containsKey("from"))) {
        from = args_.getString("from");
      }
      if ((args_.containsKey("myFinesCar"))) {
        myFinesCar = ((MyFinesCar) args_.getParcelable("myFinesCar"));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Replacing the intent reads the extras into the fields again but does not run init again.
    super.setIntent(newIntent);
    readExtras();
  }

  /**
   * Builds the launch intent for this screen. Each setter writes one key that readExtras reads;
   * for example, setFirstInput(true) stores isFirstInput.
   */
  public static class FinesRequestDriverIntentBuilder
      extends ActivityIntentBuilder<FinesRequestDriverIntentBuilder> {

    private Fragment supportFragment;
    private android.app.Fragment fragment;

    public FinesRequestDriverIntentBuilder(Context context) {
      super(context, ActivityFinesRequestDriver_.class);
    }

    public FinesRequestDriverIntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), ActivityFinesRequestDriver_.class);
      supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Picks the launcher in order: support fragment, then platform fragment, then an Activity
      // context for a result. Any other context falls back to plain startActivity, which cannot
      // return a result. The JELLY_BEAN checks decide whether lastOptions is passed.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment.startActivityForResult(intent, requestCode, lastOptions);
          } else {
            fragment.startActivityForResult(intent, requestCode);
          }
        } else {
          if ((context)instanceof Activity) {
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

    public FinesRequestDriverIntentBuilder setFirstInput(boolean firstInput) {
      return super.extra("isFirstInput", firstInput);
    }

    public FinesRequestDriverIntentBuilder setFromWelcome(boolean fromWelcome) {
      return super.extra("fromWelcome", fromWelcome);
    }

    public FinesRequestDriverIntentBuilder setFrom(String from) {
      return super.extra("from", from);
    }

    public FinesRequestDriverIntentBuilder setCar(MyFinesCar car) {
      return super.extra("myFinesCar", car);
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only withError is saved. restoreSavedInstanceState reads it back before super.onCreate, so
    // an edit after recreation still clears a mistake shown earlier.
    outState.putBoolean("withError", withError);
  }

  private void restoreSavedInstanceState(Bundle savedInstanceState_) {
    // With no saved state, withError keeps its false default.
    if (savedInstanceState_ != null) {
      withError = savedInstanceState_.getBoolean("withError");
    }
  }

}
