/*
 * Wraps ActivityStatementMail so that its launch extras and views are wired in before use.
 * onCreate copies the "letterUnit" and "cookies" extras into the superclass fields, runs the
 * superclass creation and then sets the layout. Each setContentView overload notifies the
 * injector, which calls back onViewChanged; that binds the e-mail field, the content layout and
 * the receipt button, then runs initViews. MailIntentBuilder is the matching launcher: it writes
 * extras under the same keys loadExtras reads, and startForResult picks how to start the activity.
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
import android.widget.EditText;

import java.util.HashSet;

import main.java.org.fenromex.data.items.statement.LetterUnit;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;

import org.fenromex.R;

public final class ActivityStatementMail_
        extends ActivityStatementMail
        implements HasViews, OnViewChangedListener {

    /**
     * This instance's own notifier, installed as the current one during onCreate; the
     * setContentView overrides fire it so that onViewChanged runs after each layout change.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Route view-change listeners to this activity's notifier while the superclass is created
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(this.injector);
        // Extras are loaded before super.onCreate, so the superclass already sees letter and
        // selectedItems when its own onCreate runs.
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before the swap, leaving the shared slot as it
        // was found.
        OnViewChangedNotifier.replaceNotifier(previousState);
        // Still reaches onViewChanged after the restore, because the overridden setContentView
        // calls this.injector directly, not the shared notifier.
        setContentView(R.layout.activity_statement_mail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the requested view type is not verified here, so a mismatched id and
        // type fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    private void initInjections(Bundle savedInstanceState) {
        // Registers with whatever notifier is current, which onCreate has just set to
        // this.injector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged((HasViews) this);
    }

    public static MailIntentBuilder builder(Context context) {
        return new MailIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back as null; emailInput and contentLayout are
        // assigned as-is, while the button gets a listener only when it is present.
        this.emailInput = (EditText) hasViews.internalFindViewById(R.id.etMail);
        this.  contentLayout =  hasViews.internalFindViewById(R.id. layoutStatementContent);
        View view = hasViews.internalFindViewById(R.id. btnGetReceipt);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityStatementMail_.this.handleClick(view);
                }
            });
        }
        // Runs last so that it can rely on the fields bound above.
        initViews();
    }

    private void loadExtras() {
        // Keys must match those written by MailIntentBuilder; an absent key leaves its field at
        // its current value rather than clearing it.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("letterUnit")) {
                this.letter = ((LetterUnit) extras_.getParcelable("letterUnit"));
            }
            if (extras_.containsKey("cookies")) {
                this.selectedItems = ((java.util.HashSet<String>) extras_.getSerializable("cookies"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading extras keeps letter and selectedItems in step with the new intent; views are
        // not rebound and initViews does not run again.
        super.setIntent(newIntent);
        loadExtras();
    }

    public static class MailIntentBuilder
            extends ActivityIntentBuilder<MailIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public MailIntentBuilder(Context context) {
            super(context, ActivityStatementMail_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch target is chosen in priority order: support fragment, then platform fragment,
            // then an Activity context, so the result goes to the first of these that is set.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overload taking an options Bundle exists only from JELLY_BEAN (API 16);
                    // below that, lastOptions is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is ignored and the activity is simply started.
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

        public MailIntentBuilder withLetterUnit(LetterUnit letterUnit) {
            // Stored under "letterUnit", the key that loadExtras reads back with getParcelable.
            return ((MailIntentBuilder) super.extra("letterUnit", letterUnit));
        }

        public MailIntentBuilder withCookies(HashSet<String> cookies) {
            return ((MailIntentBuilder) super.extra("cookies", cookies));
        }

    }

}
