package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import o.bmv;
import o.bmz;
import o.bng;
import o.bnh;
import o.bni;

import org.fenromex.R;

/**
 * Binds views, saves and restores instance state, and builds launch intents for MainActivity.
 */
public final class MainActivity_ extends MainActivity
    implements bng, bnh
{

    private final bni injector = new bni();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous injector is put back after super.onCreate returns.
        bni previousInjector = bni.a(injector);
        // restoreState runs before super.onCreate, so currentTitle and the flags are already set
        // when MainActivity.onCreate runs.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        bni.a(previousInjector);
        // The layout is set only after super.onCreate; every setContentView override then passes
        // this activity to the injector.
        setContentView(R.layout.main);
    }

    @Override
    public<T extends View> T a(int id) {
        // Unchecked cast: the caller's expected type must match the view with that id, and a
        // missing id yields null.
        return ((T) findViewById(id));
    }

    private void initInjection(Bundle savedInstanceState) {
        bni.a((bnh) this);
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.a((bng) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a((bng) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((bng) this);
    }

    public static MainActivity_.IntentBuilder builderFor(Context context) {
        return new MainActivity_.IntentBuilder(context);
    }

    public static MainActivity_.IntentBuilder builderFor(Fragment supportFragment) {
        return new MainActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void a(bng hasViews) {
        toolbar = ((Toolbar) hasViews.a(R.id.toolbar));
        bottomNavigation = ((BottomNavigationView) hasViews.a(R.id.bottomNavigationView));
        // setupNavigation needs both views, so it runs only after they are looked up.
        setupNavigation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in restoreState; a missing boolean reads as false.
        outState.putString("title", currentTitle);
        outState.putBoolean("newNotification", newNotification);
        outState.putBoolean("npsCanCheck", npsCanCheck);
        outState.putBoolean("npsIsInit", npsIsInit);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            currentTitle = savedInstanceState.getString("title");
            newNotification = savedInstanceState.getBoolean("newNotification");
            npsCanCheck = savedInstanceState.getBoolean("npsCanCheck");
            npsIsInit = savedInstanceState.getBoolean("npsIsInit");
        }
    }

    public static class IntentBuilder
        extends bmv<MainActivity_.IntentBuilder>
    {

        private android.app.Fragment nativeFragment;
        private Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment must already be attached, since its activity is used as the context.
            super(fragment.getActivity(), MainActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public bmz a(int requestCode) {
            // Tries a support fragment first, then a native fragment, then an Activity; only these
            // can get a result back.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else {
                if (nativeFragment!= null) {
                    // The overloads with extra options exist only from Jelly Bean on, so older
                    // releases use the plain call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        nativeFragment.startActivityForResult(c, requestCode, a);
                    } else {
                        nativeFragment.startActivityForResult(c, requestCode);
                    }
                } else {
                    if (b instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                    } else {
                        // A context that isn't an Activity can't receive a result, so it is
                        // started without the request code.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            b.startActivity(c, a);
                        } else {
                            b.startActivity(c);
                        }
                    }
                }
            }
            return new bmz(b);
        }

    }

}
