/*
 * Binds ActivityStatementInit to its layout and intent through AndroidAnnotations helpers, in the
 * same order as ActivityStatementFinish_. First it registers for view notices and reads the
 * fineUID extra, then it runs the parent's onCreate, then it sets the layout, which finds the
 * start button and calls initViews. No instance state is saved or restored here. InitIntentBuilder
 * is how other screens open it with a fine id.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;

import org.fenromex.R;

public final class ActivityStatementInit_
        extends ActivityStatementInit
        implements HasViews, OnViewChangedListener {

    /**
     * The listener registered in injectAndRestore lands on this notifier, and each setContentView
     * overload fires it.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewInjector current while injectAndRestore registers this activity, and restores
        // the earlier notifier after super.onCreate.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        injectAndRestore(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Binding happens only here, after the parent's onCreate has run.
        setContentView(R.layout.activity_statement_init);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void injectAndRestore(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // fineUid is read from the launching intent; the start button reads the field when tapped,
        // so a later setIntent also changes what it sends.
        readFineUid();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    public static InitIntentBuilder intentBuilder(Context context) {
        return new InitIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initViews attaches its listener to startButton, so the lookup must come first.
        startButton = ((View) hasViews.internalFindViewById(R.id.btnMakeStatement));
        initViews();
    }

    /**
     * Leaves fineUid unchanged when there are no extras or no fineUID key.
     */
    private void readFineUid() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("fineUID")) {
                this.fineUid = extras_.getString("fineUID");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readFineUid();
    }

    public static class InitIntentBuilder
            extends ActivityIntentBuilder<InitIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public InitIntentBuilder(Context context) {
            super(context, ActivityStatementInit_.class);
        }

        /**
         * Same order as the captcha screen's builder: support fragment, framework fragment,
         * activity, and lastly a plain context with no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Stored under "fineUID", the key readFineUid reads.
         */
        public InitIntentBuilder setFineUid(String fineUid) {
            return super.extra("fineUID", fineUid);
        }

    }
}
