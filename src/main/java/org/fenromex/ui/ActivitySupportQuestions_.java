/*
 * Fills the fields of ActivitySupportQuestions from intent extras and binds its question list,
 * using AndroidAnnotations view notification. onCreate installs this instance's injector as the
 * current notifier, registers the activity and reads the extras, runs the parent onCreate,
 * restores the previous notifier, and only then sets the layout. Each setContentView override then
 * tells the injector, which calls onViewChanged to look up rvQuestions and run setupSupportDialog.
 * setIntent reads the extras again. The nested builder writes the same keys into an intent and
 * starts this activity.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.PaidFine;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivitySupportQuestions_
    extends ActivitySupportQuestions
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. onCreate makes it the current notifier so the registration in
     * setupInjection lands here, and the setContentView overrides notify it.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static ActivitySupportQuestionsBuilder builder(Context context)
    {
        return new ActivitySupportQuestionsBuilder(context);
    }

    /**
     * Overwrites a field only when its key is present, so a later call from setIntent keeps any
     * values the new intent lacks, and a null bundle changes nothing. Keys map to fields as
     * written, for example analyticsScreenName to contact and gisIds to needsTitle.
     */
    private void readIntentExtras()
    {
        android.os.Bundle extras_ = getIntent().getExtras();
        if (extras_ != null)
        {
            if (extras_.containsKey("supportDialogCode"))
            {
                dialogMode = extras_.getInt("supportDialogCode");
            }
            if (extras_.containsKey("paidFine"))
            {
                selectedPaidFine = (PaidFine) extras_.getParcelable("paidFine");
            }
            if (extras_.containsKey("supportMetadata"))
            {
                // Raw cast of the serialized map; the element types are not checked here.
                extraParams = (HashMap) extras_.getSerializable("supportMetadata");
            }
            if (extras_.containsKey("advSupportMetadata"))
            {
                extraDefaults = (HashMap) extras_.getSerializable("advSupportMetadata");
            }
            if (extras_.containsKey("fineInfo"))
            {
                fineInfo = (MyFineInfo) extras_.getParcelable("fineInfo");
            }
            if (extras_.containsKey("analyticsScreenName"))
            {
                contact = extras_.getString("analyticsScreenName");
            }
            if (extras_.containsKey("gisIds"))
            {
                needsTitle = extras_.getString("gisIds");
            }
        }
    }

    private void setupInjection(android.os.Bundle savedInstanceState)
    {
        // Registers this activity with the current notifier, so setContentView later calls
        // onViewChanged on it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This runs before super.onCreate in onCreate, so the parent's onCreate already sees the
        // extras.
        readIntentExtras();
    }

    /**
     * Lookup used by onViewChanged through HasViews. T is inferred from the caller's cast, so a
     * view of another type fails at the call site.
     */
    public <T extends android.view.View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Calls onViewChanged on the registered listeners after every content change, so view fields
        // are looked up again each time the content is replaced.
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public void onCreate(android.os.Bundle savedInstanceState)
    {
        // replaceNotifier installs injector and returns the notifier it replaced. Registration
        // only reaches injector while it is installed, and restoring the old one after
        // super.onCreate leaves the previous notifier as it was.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // This runs after the notifier is restored. The override still notifies this instance's
        // injector, which triggers onViewChanged.
        setContentView(R.layout.activity_support_fines_details);
    }

    /**
     * Runs on every content change, so questionList is looked up again and setupSupportDialog runs
     * each time. A layout without rvQuestions leaves questionList null.
     */
    public void onViewChanged(HasViews f)
    {
        questionList = ((RecyclerView) f.internalFindViewById(R.id.rvQuestions));
        setupSupportDialog();
    }

    /**
     * Re-reads the extras from the new intent; views are not rebound here.
     */
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Each setter stores its value under the key that readIntentExtras reads, so a key renamed on
     * one side must be renamed on the other.
     */
    public static class ActivitySupportQuestionsBuilder
        extends ActivityIntentBuilder<ActivitySupportQuestionsBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public ActivitySupportQuestionsBuilder(Context context)
        {
            super(context, ActivitySupportQuestions_.class);
        }

        public ActivitySupportQuestionsBuilder setDialogCode(int dialogCode)
        {
            return super.extra("supportDialogCode", dialogCode);
        }

        public ActivitySupportQuestionsBuilder setPaidFine(PaidFine paidFine)
        {
            return super.extra("paidFine", paidFine);
        }

        public ActivitySupportQuestionsBuilder setSupportMetadata(HashMap<String, String> supportMetadata)
        {
            return super.extra("supportMetadata", supportMetadata);
        }

        public ActivitySupportQuestionsBuilder setAdvSupportMetadata(HashMap<String, String> advSupportMetadata)
        {
            return super.extra("advSupportMetadata", advSupportMetadata);
        }

        public ActivitySupportQuestionsBuilder setFineInfo(MyFineInfo fineInfo)
        {
            return super.extra("fineInfo", fineInfo);
        }

        public ActivitySupportQuestionsBuilder setAnalyticsScreenName(String analyticsScreenName)
        {
            return super.extra("analyticsScreenName", analyticsScreenName);
        }

        public ActivitySupportQuestionsBuilder setGisIds(String gisIds)
        {
            return super.extra("gisIds", gisIds);
        }

        /**
         * Picks the starter in this order: support fragment, then platform fragment, then an
         * Activity context through ActivityCompat, then any other context. The returned
         * PostActivityStarter allows chaining after the start.
         */
        public PostActivityStarter startForResult(int requestCode)
        {
            if (supportFragment != null)
            {
                supportFragment.startActivityForResult(intent, requestCode);
            } else
            {
                if (fragment != null)
                {
                    // The overload that takes an options bundle exists from API 16, so older
                    // versions drop lastOptions.
                    if (android.os.Build.VERSION.SDK_INT >= 16)
                    {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else
                    {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                    return new PostActivityStarter(context);
                }
                if (context instanceof Activity)
                {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else
                if (android.os.Build.VERSION.SDK_INT >= 16)
                {
                    context.startActivity(intent, lastOptions);
                } else
                {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
