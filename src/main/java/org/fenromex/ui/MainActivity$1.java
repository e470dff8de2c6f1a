/*
 * Drawer listener for MainActivity that swaps the header text and the analytics screen name:
 * opening the drawer shows the fines string and logs "Drawer menu", while closing restores the
 * activity's stored title and logs the current fragment's own screen name.
 */
package org.fenromex.ui;

import android.app.Activity;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;

import o.DrawerToggle;
import o.ScreenNamed;

import org.fenromex.R;

final class MainActivity$1 extends DrawerToggle {
	final MainActivity activity;

	MainActivity$1(MainActivity activity, Activity activity1, DrawerLayout drawerlayout) {
		super(activity1, drawerlayout);
        this.activity = activity;
	}

    @Override
    public final void onDrawerOpened(View drawerView) {
        // изменение названия подсекции
        activity.f().a(activity.getString(R.string.pdd_fines));
        // изменение названия для аналитики
        activity.trackScreen("Drawer menu");

        // обработка окончания события
        super.onDrawerOpened(drawerView);
    }

    @Override
    public final void onDrawerClosed(View view) {
        // изменение названия подсекции
        activity.f().a(activity.title);
        // изменеие названия для аналитики
        String screenName = ((ScreenNamed) activity.getCurrentFragment()).getScreenName();
        activity.trackScreen(screenName);

        // обработка окончание события
        super.onDrawerClosed(view);
    }


}
