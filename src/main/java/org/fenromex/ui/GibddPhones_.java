package main.java.org.fenromex.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import o.bng;
import o.bnh;
import o.bni;

import org.fenromex.R;

/**
 * Subclass of GibddPhones that assigns its view fields and click listeners once a content view is
 * set.
 */
public final class GibddPhones_
    extends GibddPhones
    implements bng, bnh
{

    private final bni binder_ = new bni();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate. The value returned here is passed back to bni.a
        // afterwards.
        bni previousBinder = bni.a(binder_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        bni.a(previousBinder);
        // This comes after super.onCreate, so a region from the intent is already cached when view
        // binding calls updateViews.
        setContentView(R.layout.activity_region_phones);
    }

    @Override
    public <T extends View> T a(int id) {
        // Unchecked cast: a wrong view type throws ClassCastException at the caller, and an
        // unknown id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        bni.a((bnh) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        binder_.a((bng) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        binder_.a((bng) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        binder_.a((bng) this);
    }

    @Override
    public void a(bng hasViews) {
        // Container ids double as click targets. They must match the ids GibddPhones.onClick
        // switches on.
        dezhPhone1Container = ((View) hasViews.a(R.id.dezh_phone_1));
        dezhPhone1Text = ((TextView) hasViews.a(R.id.dezh_phone_1_text));
        dezhPhone2Container = ((View) hasViews.a(R.id.dezh_phone_2));
        dezhPhone2Text = ((TextView) hasViews.a(R.id.dezh_phone_2_text));
        dezhPhone3Container = ((View) hasViews.a(R.id.dezh_phone_3));
        dezhPhone3Text = ((TextView) hasViews.a(R.id.dezh_phone_3_text));
        doverPhone1Container = ((View) hasViews.a(R.id.dover_phone_1));
        doverPhone1Text = ((TextView) hasViews.a(R.id.dover_phone_1_text));
        doverPhone2Container = ((View) hasViews.a(R.id.dover_phone_2));
        doverPhone2Text = ((TextView) hasViews.a(R.id.dover_phone_2_text));
        {
            View view = ((View) hasViews.a(R.id.dezh_phone_1));
            // A listener is attached only when the layout contains this view.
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
            View view = ((View) hasViews.a(R.id.dezh_phone_2));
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
            View view = ((View) hasViews.a(R.id.dezh_phone_3));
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
            View view = ((View) hasViews.a(R.id.dover_phone_1));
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
            View view = ((View) hasViews.a(R.id.dover_phone_2));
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
        // This must stay last, because updateViews writes to every view field assigned above.
        updateViews();
    }

}
