/*
 * Binds the poll form's views, click listeners and text listener onto the PollNotPayActivity
 * fields and handlers, and reads the poll subject from the launching intent. During onCreate this
 * activity's own notifier is made current, so initialize can register the activity with it. Each
 * setContentView overload then fires that notifier, which calls onViewChanged to look up views by
 * id and wire them. The poll subject is read in initialize and read again whenever setIntent
 * replaces the intent.
 */
package main.java.org.fenromex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import common.PollPrefs;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class PollNotPayActivity_
    extends PollNotPayActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance; onViewChanged runs only when one of the setContentView overloads
     * notifies it.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Route view-change notifications to this activity while it initializes, then restore the previous notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        // initialize must run while injector is current, because registerOnViewChangedListener
        // attaches this activity to whichever notifier is current at that moment; called after the
        // restore, setContentView would have no listener to notify.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored, yet still reaches onViewChanged because
        // setContentView notifies the injector field directly.
        setContentView(R.layout.poll_not_pay_form);
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        // Lets onViewChanged look up views through the HasViews interface.
        return findViewById(i);
    }

    private void initialize(Bundle savedInstanceState) {
        // pollState is created before super.onCreate, so it is already set when the parent class's
        // onCreate runs.
        pollState = new PollPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        anyReasonChecked();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the layout lacks that id; the listener blocks below
        // skip any view that is missing.
        dontUnderstandBox = (CheckBox)hasViews.internalFindViewById(R.id.pollDontUnderstand);
        dontTrustBox = (CheckBox)hasViews.internalFindViewById(R.id.pollDontTrust);
        feeBox = (CheckBox)hasViews.internalFindViewById(R.id.pollFee);
        anotherWayBox = (CheckBox)hasViews.internalFindViewById(R.id.pollAnotherWay);
        noCardBox = (CheckBox)hasViews.internalFindViewById(R.id.pollNoCard);
        errorsBox = (CheckBox)hasViews.internalFindViewById(R.id.pollErrors);
        otherReasonBox = (CheckBox)hasViews.internalFindViewById(R.id.pollOtherCheck);
        otherReasonInput = (TextView)hasViews.internalFindViewById(R.id.pollOtherText);
        View view = hasViews.internalFindViewById(R.id.send);
        View view1 = hasViews.internalFindViewById(R.id.close);
        if (otherReasonBox != null)
        {
            // The checkbox and the text field both route clicks to focusOtherReasonInput.
            otherReasonBox.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    focusOtherReasonInput(view2);
                }

            });
        }
        if (otherReasonInput != null)
        {
            otherReasonInput.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    focusOtherReasonInput(view2);
                }

            });
        }
        if (view != null)
        {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    sendReasons();
                }

            });
        }
        if (view1 != null)
        {
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    skipPoll();
                }

            });
        }
        // Looks up the same id as otherReasonInput; after each edit, the new text and this view
        // are handed to syncOtherReasonBox.
        TextView otherText = (TextView)hasViews.internalFindViewById(R.id.pollOtherText);
        if (otherText != null)
        {
            otherText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    syncOtherReasonBox(s, otherText);
                }

            });
        }
    }

    /**
     * Copies the "from" extra into pollSubject; with no extras or no such key, pollSubject keeps
     * its previous value.
     */
    private void anyReasonChecked() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("from"))
        {
         pollSubject = bundle.getString("from");
		}
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads the extras so that a replacement intent updates pollSubject.
        anyReasonChecked();
    }
}
