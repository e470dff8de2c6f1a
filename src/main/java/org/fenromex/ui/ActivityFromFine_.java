/*
 * Binds ActivityFromFine to the activity_from_fine layout through AndroidAnnotations. Extras are
 * read before super.onCreate. setContentView then triggers onViewChanged, which fetches the icon,
 * name and description views, sends clicks on the paid and wrong layouts to the parent's onClick,
 * and calls init. FromFineIntentBuilder writes the fineInfo and isFromGibdd keys that readExtras
 * reads back.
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
import android.widget.ImageView;
import android.widget.TextView;

import org.fenromex.data.items.fine.MyFineInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityFromFine_ extends ActivityFromFine
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier binder_viewbinder = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes binder_viewbinder current, so registerOnViewChangedListener attaches
    // this activity to it. The earlier notifier is put back after super.onCreate.
    OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(binder_viewbinder);
    initFromBundle(savedInstanceState);
    // super.onCreate stores appContext. Because setContentView comes after it, init and
    // updateDescription run only once appContext is set.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousViewBinder);
    setContentView(R.layout.activity_from_fine);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * Unlike the driver screen, nothing is restored from saved state; only the extras fill the
   * fields.
   */
  private void initFromBundle(Bundle savedInstanceState_) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readExtras();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies the binder, so the views are looked up again whenever the content
    // view changes.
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

  public static FromFineIntentBuilder intentBuilder(Context context) {
    return new FromFineIntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews provider) {
    // init and updateDescription use these three views without null checks, so the layout must
    // contain them. The two clickable layouts get a listener only when present.
    orgIcon = (ImageView) provider.internalFindViewById(R.id.ivOrgIcon );
    orgName = (TextView) provider.internalFindViewById(R.id.tvOrgName );
    fineDescView = (TextView) provider.internalFindViewById(R.id.tvFineDesc );
    View view_layoutFinePaid_ = provider.internalFindViewById(R.id.layoutFinePaid );
    View view_layoutFineWrong_ = provider.internalFindViewById(R.id.layoutFineWrong );
    if (view_layoutFinePaid_ != null) {
      view_layoutFinePaid_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityFromFine_.this.onClick(view);
        }
      }
      );
    }
    if (view_layoutFineWrong_ != null) {
      view_layoutFineWrong_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivityFromFine_.this.onClick(view);
        }
      }
      );
    }
    // init runs last, so the mode choice and the description can use both the bound views and the
    // values read from the extras.
    init();
  }

  private void readExtras() {
    final Bundle args_ = getIntent().getExtras();
    // Missing keys leave the defaults in place: fromGibdd stays false and fineInfo stays null. The
    // extra key isFromGibdd differs from the field name fromGibdd.
    if (args_!= null) {
      if ((args_.containsKey("fineInfo"))) {
        fineInfo = ((MyFineInfo) args_.getParcelable("fineInfo"));
      }
      if ((args_.containsKey("isFromGibdd"))) {
        fromGibdd = args_.getBoolean("isFromGibdd");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Reads the extras again when the intent is replaced, but does not run init again, so the mode
    // and description shown stay as they were first set.
    super.setIntent(newIntent);
    readExtras();
  }

  /**
   * Builds the launch intent for ActivityFromFine_. setFineInfo and setFromGibdd write the keys
   * that readExtras expects.
   */
  public static class FromFineIntentBuilder
      extends ActivityIntentBuilder<FromFineIntentBuilder> {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public FromFineIntentBuilder(Context context) {
      super(context, ActivityFromFine_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tries the support fragment first, then the platform fragment, then the context. Only an
      // Activity context gets a result; any other context uses plain startActivity, with
      // lastOptions on JELLY_BEAN and later.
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
      // The returned PostActivityStarter wraps the builder's own context.
      return new PostActivityStarter(context);
    }

    public FromFineIntentBuilder setFineInfo(MyFineInfo fineInfo) {
      return super.extra("fineInfo", fineInfo);
    }

    public FromFineIntentBuilder setFromGibdd(boolean fromGibdd) {
      return super.extra("isFromGibdd", fromGibdd);
    }

  }

}
