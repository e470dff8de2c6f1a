/*
 * Subclass of GibddPhones that inflates the region phones layout, binds the phone row fields,
 * attaches click listeners and then calls updateViews. onCreate registers this activity with its
 * own notifier in init_, runs GibddPhones.onCreate, restores the previous notifier and sets the
 * content view. Each setContentView override then notifies binder_, which calls onViewChanged.
 * Every row tap is forwarded to GibddPhones.onClick, which picks the number by view id.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class GibddPhones_
    extends GibddPhones
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-activity notifier: init_ registers this activity on it while it is the current notifier,
     * and the setContentView overrides notify it.
     */
    private final OnViewChangedNotifier binder_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate. The value returned here is passed back to replaceNotifier
        // afterwards.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(binder_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
        // The layout is set after GibddPhones.onCreate, so the region from the extra or the
        // preferences is already cached when updateViews runs inside onViewChanged.
        setContentView(R.layout.activity_region_phones);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of the wrong class fails at the caller's cast, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier current at this point, which is binder_ as installed in
        // onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Triggers onViewChanged, which rebinds the fields and reruns updateViews for the new
        // layout.
        binder_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        binder_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        binder_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Containers and click targets share ids such as dezh_phone_1, so each view is looked up
        // twice: once for the field and once for its listener. Missing ids give null fields.
        dezhPhone1Container = ((View) hasViews.internalFindViewById(R.id.dezh_phone_1));
        dezhPhone1Text = ((TextView) hasViews.internalFindViewById(R.id.dezh_phone_1_text));
        dezhPhone2Container = ((View) hasViews.internalFindViewById(R.id.dezh_phone_2));
        dezhPhone2Text = ((TextView) hasViews.internalFindViewById(R.id.dezh_phone_2_text));
        dezhPhone3Container = ((View) hasViews.internalFindViewById(R.id.dezh_phone_3));
        dezhPhone3Text = ((TextView) hasViews.internalFindViewById(R.id.dezh_phone_3_text));
        doverPhone1Container = ((View) hasViews.internalFindViewById(R.id.dover_phone_1));
        doverPhone1Text = ((TextView) hasViews.internalFindViewById(R.id.dover_phone_1_text));
        doverPhone2Container = ((View) hasViews.internalFindViewById(R.id.dover_phone_2));
        doverPhone2Text = ((TextView) hasViews.internalFindViewById(R.id.dover_phone_2_text));
        {
            View view = ((View) hasViews.internalFindViewById(R.id.dezh_phone_1));
            // A layout without this id gets no listener, avoiding a NullPointerException.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View view) {
                        // Delegates to the outer activity's onClick, which switches on the view id
                        // to dial the matching row's text.
                        GibddPhones_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.internalFindViewById(R.id.dezh_phone_2));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View view) {
                        GibddPhones_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.internalFindViewById(R.id.dezh_phone_3));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View view) {
                        GibddPhones_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.internalFindViewById(R.id.dover_phone_1));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View view) {
                        GibddPhones_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.internalFindViewById(R.id.dover_phone_2));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View view) {
                        GibddPhones_.this.onClick(view);
                    }

                }
                );
            }
        }
        // Runs last because it writes to every field bound above; calling it earlier would hit
        // null views.
        updateViews();
    }

}
