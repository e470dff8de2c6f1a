/*
 * Hosts the app's main screen: a toolbar and a bottom navigation bar that swap three fragments (my
 * fines, the main menu, help) into R.id.rootLayout, each under the tag "currentFragment" so any
 * handler can find the visible one through currentFragment(). onCreate runs the startup work:
 * config loading, push token registration and a one-time update dialog. setupNavigation runs once
 * the views are bound; it picks the tab from currentTitle and starts a fines sync. EventBus events
 * forward fines updates, enable the payment survey and flag new support messages. The survey is
 * shown from onPostResume, and support messages drive a toolbar icon and the help fragment's
 * notification state.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.wootric.androidsdk.Wootric;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.fenromex.utils.rest.FinesApiRetrofit;
import main.java.org.fenromex.utils.push.RegistrationIntentService;

import core.ApiErrors;
import core.AppConfig;
import app.core.Logger;
import core.AppPrefs;
import core.DeviceInfo;
import core.FinesUpdatedEvent;
import core.HelpFragment;
import common.HelpshiftHelper;
import core.HelpshiftMessageEvent;
import core.ImageEntry;
import core.ImageListHelper;
import common.LinkTracker;
import core.MainMenuFragment;
import core.MainMenuFragment_;
import core.MyFinesFragment;
import core.NpsCheckEvent;
import core.PaymentStatusChecker;
import core.PushHelper;
import core.PushTokenManager;
import core.ServerApi;
import core.ShortIdReceivedEvent;
import core.ShortIdStore;
import core.StartCheckTask;
import core.StartupChecker;
import core.StartupInitializer;
import app.core.StringUtils;
import core.UpdateDialog;
import core.UserInfo;
import core.VersionUtils;
import o.ark;
import de.greenrobot.event.EventBus;

import org.fenromex.R;

public class MainActivity extends ActivitySocialNet {

	@Override
	protected boolean allowsNavigation() {
		return true;
	}

	/**
	 * Both views are assigned in MainActivity_.onViewChanged after the layout is set, so they are
	 * null during onCreate; setupNavigation and the check*Tab helpers must run only after that
	 * binding.
	 */
	Toolbar toolbar;
	BottomNavigationView bottomNavigation;

	/**
	 * Resolved title string of the visible tab; it is saved and restored with instance state, and
	 * setupNavigation compares it with the tab strings to reopen a tab: null or empty opens fines,
	 * the Help or My Fines string opens that tab, any other text opens the main menu.
	 */
	String currentTitle;
	/**
	 * Set in onCreate when the device is a tablet but the "Device" preferences have not recorded
	 * it yet; onStart writes the flag and clears this, so the write happens only the first time.
	 */
	boolean tabletPending;
	/**
	 * Whether an unread support message is flagged; a newly created HelpFragment receives it in
	 * its arguments, and it survives recreation through instance state.
	 */
	boolean newNotification = false;
	/**
	 * Becomes true only through NpsCheckEvent; npsIsInit records that this activity already
	 * started the survey, so onPostResume starts it at most once (both kept across recreation).
	 */
	boolean npsCanCheck = false;
	boolean npsIsInit = false;
	private MenuItem helpMenuItem;
	private SharedPreferences prefs;
	/**
	 * Set when a support screen is opened from the menu, so the next onResume calls
	 * refreshAfterSupport exactly once.
	 */
	private boolean refreshOnResume;
	/**
	 * The three tabs; MyFinesTab, MainMenu and Help match bottom navigation items 0, 1 and 2 as
	 * used by checkFinesTab, checkMainTab and checkHelpTab.
	 */
	enum TabScreen {
		MyFinesTab,
		MainMenu,
		Help
	}

	public ImageEntry[] helperArray = null;
	private ImageListHelper helper = null;

	private static final String TAG = "MainActivity";
	/**
	 * Starts at MainMenu, so the first switch to the main menu does not call onTabSelected, while
	 * a switch to it from fines or help does.
	 */
	private TabScreen currentScreen = TabScreen.MainMenu;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Be sure to call the super class.
        super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the onEvent handlers receive events
		// only between these two calls.
		EventBus.getDefault().register(this);
		socialScreen = 3;
		prefs =  PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		PaymentStatusChecker.schedule();
		Context context = this.getApplicationContext();
		// Only opens that carry from_check_fines_push=true in the launching intent are tracked as
		// opened from that push.
		if ((getIntent() != null) && getIntent().getBooleanExtra("from_check_fines_push", false)) {
			LinkTracker.onCheckFinesPushOpened();
		}

		StartupInitializer.init(context);
		AppConfig.getInstance(getApplicationContext()).load();
		StartupChecker.check(context);

		if (DeviceInfo.isTablet(context) && !
				getSharedPreferences("Device", MODE_PRIVATE).
						getBoolean("isTablet", false)) {
			tabletPending = true;
		}

		// When a refresh is needed the stored token is cleared and RegistrationIntentService is
		// started to obtain a new one; otherwise the existing registration state is updated and
		// re-registered through PushHelper.
		if (AppPrefs.needsTokenRefresh(context)) {
			Logger.debug(TAG, "Need refresh token");
			PushTokenManager garmin = new PushTokenManager(context);
			garmin.clearToken();
			Logger.info(TAG, "Intent RegistrationIntentService from onCreate");
			Intent intent = new Intent(context, RegistrationIntentService.class);
			startService(intent);
		} else {
			PushHelper.updateState(context);
			PushHelper.register(context);
		}

		// Only on a fresh start, not on recreation, so the dialog is not offered again; the tag
		// lookup also prevents a second copy while one is showing.
		if(savedInstanceState == null){
			if(AppPrefs.shouldShowUpdateDialog(context)){
				FragmentManager fm = getSupportFragmentManager();
				String DIALOG_TAG = "UpdateDialog";
				if(fm.findFragmentByTag(DIALOG_TAG) == null){
					// markUpdateDialogShown runs whether or not the dialog appeared, so a version
					// code at or above 4716, or one that shouldOfferUpdate rejects, also uses up
					// the one-time check.
					int cv = VersionUtils.getVersionCode(context);
					if(cv < 4716)
					{
						if(VersionUtils.shouldOfferUpdate(cv)){
							UpdateDialog updateDialog = new UpdateDialog();
							updateDialog.show(fm, DIALOG_TAG);
						}
					}
					// только один раз показываем это окно
					AppPrefs.markUpdateDialogShown(context);
				}
			}
		}

        initSocialNet();
	}


	/**
	 * Restores the tab named by currentTitle. switchScreen returns false when the fragment manager
	 * already holds that tab's fragment, and then only the title is set. Example: after rotation
	 * on Help, currentTitle equals the Help string, the restored HelpFragment is found,
	 * switchScreen returns false, the title is set and item 2 is checked.
	 */
	void setupNavigation() {

		setupToolbar();

		if (currentTitle != null && !currentTitle.equals("")) {
			if (currentTitle.equals(getString(R.string.BottomNavigationViewHelp))) {
				if (!switchScreen(TabScreen.Help, false))
					setTitleById(R.string.BottomNavigationViewHelp);
				checkHelpTab();
			} else {
				if (currentTitle.equals(getString(R.string.MainMenuMyFines))) {
					if (!switchScreen(TabScreen.MyFinesTab, false))
						setTitleById(R.string.MainMenuMyFines);
				} else {
					if (!switchScreen(TabScreen.MainMenu, false))
						setTitleById(R.string.BottomNavigationViewKoAP);
					checkMainTab();
				}
			}
		} else {
			// No saved title means a fresh start, which opens the fines tab.
			if (switchScreen(TabScreen.MyFinesTab, false))
				setTitleById(R.string.MainMenuMyFines);
		}

		// Tapping the tab that is already visible changes nothing, because switchScreen returns
		// early; returning true keeps the tapped item shown as selected.
		bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_fines:
						switchScreen(TabScreen.MyFinesTab, true);
						break;
					case R.id.action_koap:
						switchScreen(TabScreen.MainMenu, true);
						break;
					case R.id.action_help:
						switchScreen(TabScreen.Help, true);
						break;
				}
				return true;
			}
		});

		trackScreen("Главная");
	}

	private void checkFinesTab() {
		Menu menu = bottomNavigation.getMenu();
		menu.getItem(0).setChecked(true);
	}

	private void checkMainTab() {
		Menu menu = bottomNavigation.getMenu();
		menu.getItem(1).setChecked(true);
	}

	private void checkHelpTab() {
		Menu menu = bottomNavigation.getMenu();
		menu.getItem(2).setChecked(true);
	}

	/**
	 * Also starts a fines sync, so a sync runs each time navigation is set up, that is on every
	 * creation of the activity.
	 */
	private void setupToolbar() {
		setSupportActionBar(toolbar);
		syncFines();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the call so the refresh runs once per return from a support
		// screen.
		if (refreshOnResume) {
			refreshOnResume = false;
			refreshAfterSupport();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_main_up, menu);
		// helpMenuItem exists only after this inflation; before it, setHelpNotification can record
		// the flag but not show the icon, so the Helpshift check runs here.
		helpMenuItem = menu.findItem(R.id.action_hs_message);
		checkHelpshiftPush();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
			case R.id.action_help:
				returnAction = 5;
				HelpshiftHelper.showFaq(this);
				// Makes onResume call refreshAfterSupport when the user comes back from the FAQ.
				refreshOnResume = true;
				break;
			case R.id.action_hs_message:
				returnAction = 5;
				HelpshiftHelper.showConversation(this);
				refreshOnResume = true;
				// The unread flag is cleared one second later through the navigation view's
				// handler, after the conversation screen has been launched.
				bottomNavigation.postDelayed(new Runnable() {
					public void run() {
						clearHelpshiftPush();
					}
				}, 1000);
				break;
			default:
				b = super.onOptionsItemSelected(item);
				break;
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to whichever fragment currently holds the "currentFragment" tag.
		Fragment fragment = currentFragment();
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces the content with the requested tab's fragment unless the fragment under
	 * "currentFragment" is already of that type; in that case it returns false and leaves
	 * currentScreen as it was. On a replace it sets the title, checks the menu item and returns
	 * true. commitAllowingStateLoss lets the switch go through after state has been saved.
	 * animated adds a fade, used for taps but not when restoring a tab.
	 */
	private boolean switchScreen(TabScreen newScreen, boolean animated) {
		boolean redrawScreen = false;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (animated) {
			fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		Fragment fragment;
		switch (newScreen) {
			case MyFinesTab:
				if (!(currentFragment() instanceof MyFinesFragment)) {
					fragment = new MyFinesFragment();
					fragmentTransaction.replace(R.id.rootLayout, fragment, "currentFragment").commitAllowingStateLoss();
					setTitleById(R.string.MainMenuMyFines);
					checkFinesTab();
					redrawScreen = true;
				} else {
					// экран уже показан, текущий экран не меняем
					return redrawScreen;
				}
				break;
			case MainMenu:
				if (!(currentFragment() instanceof MainMenuFragment)) {
					// The check tests for MainMenuFragment but the instance created is
					// MainMenuFragment_, so either type found under the tag counts as already
					// shown.
					MainMenuFragment mainMenuFragment = new MainMenuFragment_();
					fragmentTransaction.replace(R.id.rootLayout, mainMenuFragment, "currentFragment").commitAllowingStateLoss();
					setTitleById(R.string.BottomNavigationViewKoAP);
					redrawScreen = true;
					// Example: with currentScreen at MyFinesTab, switching here calls
					// onTabSelected; with the initial MainMenu value it is skipped.
					if (currentScreen != newScreen) {
						mainMenuFragment.onTabSelected();
					}
					checkMainTab();
				} else {
					return redrawScreen;
				}
				break;
			case Help:
				if (!(currentFragment() instanceof HelpFragment)) {
					HelpFragment helpFragment = new HelpFragment();
					Bundle arguments = new Bundle();
					// The new fragment starts with the current unread state; later changes reach
					// it through setHelpNotification.
					arguments.putBoolean("new_notification", newNotification);
					helpFragment.setArguments(arguments);
					fragmentTransaction.replace(R.id.rootLayout, helpFragment, "currentFragment").commitAllowingStateLoss();
					setTitleById(R.string.BottomNavigationViewHelp);
					redrawScreen = true;
					checkHelpTab();
				} else {
					return redrawScreen;
				}
		}
		// Reached only after an actual replace, so currentScreen always names the tab that was
		// last swapped in.
		currentScreen = newScreen;
		return redrawScreen;
	}

	/**
	 * Keeps currentTitle equal to the shown title, since that string is what gets saved and later
	 * matched in setupNavigation.
	 */
	private void setTitleById(int newTitle) {
		setTitle(newTitle);
		currentTitle = getString(newTitle);
	}

	/**
	 * Returns null until the first tab fragment has been added.
	 */
	private Fragment currentFragment(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		return fragmentManager.findFragmentByTag("currentFragment");
	}

    @Override
    protected void onStart() {
        super.onStart();
        // A new StartCheckTask is executed on every start, including returns from the background.
        StartCheckTask task = new StartCheckTask();
        task.execute(this);
        if(tabletPending){
            SharedPreferences.Editor tabletPrefEditor = getSharedPreferences("Device", MODE_PRIVATE).edit();
            tabletPrefEditor.putBoolean("isTablet", true);
            tabletPrefEditor.apply();
            tabletPending = false;
        }
	}

	@Override
	public void onBackPressed() {
		// Back first walks up the main menu's own hierarchy; only at its root, or on any other
		// tab, does the default handling run.
		Fragment fragment = currentFragment();
		if(fragment != null){
			if (fragment instanceof MainMenuFragment) {
				MainMenuFragment mainMenu = (MainMenuFragment) fragment;
				if(!mainMenu.isAtRoot()){
					mainMenu.navigateBack();
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		Fragment fragment = currentFragment();
		if(fragment != null){
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Without a stored short id, a background thread fetches one, posts it as ShortIdReceivedEvent
	 * and initialises fines with it; a ResourceException ends that thread with no event and no
	 * fines call. With an id, the thread only calls updateFines.
	 */
	private void syncFines() {
		final String token = ShortIdStore.getShortId(getApplicationContext());

		if (token.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					try {
						String token = ServerApi.fetchShortId(getApplicationContext());
						EventBus.getDefault().post(new ShortIdReceivedEvent(token));
						FinesApiRetrofit.initFines(getApplicationContext(), token, true);
					} catch (ApiErrors.ResourceException e) {
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {

				public void run() {
					FinesApiRetrofit.updateFines(getApplicationContext(), token, false);
				}
			}).start();
		}
	}

	/**
	 * Updates are forwarded only while the fines tab is the visible fragment; otherwise the event
	 * is ignored.
	 */
	public void onEvent(FinesUpdatedEvent event) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("currentFragment");
		if ((fragment != null) && fragment instanceof MyFinesFragment) {
			MyFinesFragment mainMenu = (MyFinesFragment) fragment;
			mainMenu.onFinesUpdated(event);
		}
	}

	/**
	 * Only enables the survey; onPostResume decides whether it is shown.
	 */
	public void onEvent(NpsCheckEvent event) {
		npsCanCheck = true;
	}


	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to a stopped activity refreshes the fines list if that tab is visible.
		Fragment fragment = currentFragment();
		if (fragment instanceof MyFinesFragment) {
			((MyFinesFragment) fragment).refresh();
		}
	}

	/*** --- Проведение опросов при совершении платежей --- ***/

	@Override
	protected void onPostResume() {
        super.onPostResume();
        // если об оплате - узнали
		SharedPreferences preferences = getSharedPreferences("FinesPay", MODE_PRIVATE);
		// Nothing happens until at least one payment is counted in "FinesPay". The user is then
		// assigned once to a group stored in user_nps_status: 1 is surveyed, 2 is not. The survey
		// needs status 1, a prior NpsCheckEvent and no survey started yet by this activity.
		int payCount = preferences.getInt("payCounter", 0);
		if (payCount > 0) {
            // если не было решения участвовать
            if (prefs.getInt("user_nps_status", 0) == 0) {
                // nextInt(2) yields 0 or 1 with equal odds: 1 maps to status 1 and 0 to status 2;
                // commit writes before returning, and the choice is never redrawn while the value
                // is nonzero.
                Random r = new Random();
                // рандомно
                prefs.edit().putInt("user_nps_status",
						(r.nextInt(2) == 1 ? 1 : 2)).commit();
            }
            // если участвует и код не выполнялся
			if (prefs.getInt("user_nps_status", 0) == 1 && npsCanCheck && npsIsInit == false) {

                // если задан и есть ShortId
                String shortId = ShortIdStore.getShortId(getApplicationContext());
                // No survey without a short id; the id is sent with the survey as the "Short ID"
                // property.
                if (StringUtils.isEmpty(shortId) == false) {

                    Wootric wootric = Wootric.init(this, "YOUR_WOOTRIC_CLIENT_ID",
                            "YOUR_WOOTRIC_CLIENT_SECRET",
                            "YOUR_WOOTRIC_ACCOUNT_TOKEN");

                    // почта задана
                    String mail = prefs.getString("wootric_mail_rph", "");
                    // On first use an address with a 12-character random part is generated and
                    // stored, so later surveys reuse the same address.
                    if (StringUtils.isEmpty(mail) == true) {
                        mail = getApplicationContext().getString(R.string.WootricUserMail,StringUtils.randomString(12));
                        prefs.edit().putString("wootric_mail_rph", mail).commit();
                    }
                    wootric.setEndUserEmail(mail);

                    // дата регистрации
                    wootric.setEndUserCreatedAt(UserInfo.getCreatedAt(getApplicationContext()));

                    // цвета
                    wootric.setScoreColor(R.color.accent);
                    wootric.setSurveyColor(R.color.actionBar);

                    Map<String, String> properties = new HashMap<String, String>();
                    properties.put("Short ID", shortId);
                    wootric.setProperties(properties);

                    wootric.setSocialSharingColor(R.color.actionBar);
                    wootric.setThankYouButtonBackgroundColor(R.color.actionBar);

                    // показываем опрос о качестве оказания услуги
                    wootric.survey();

                    // Set only after survey() has been called, so a missing short id lets a later
                    // resume try again.
                    npsIsInit = true;
                }
			}
		}
    }

	/*** --- Обработка полученного пуша из HelpShift --- ***/
	/*
	* Если был получен пуш от HelpShift, проверяем наличие непрочитанных сообщений
	* и в зависимости от этого показываем или скрываем иконку в тулбаре.
	 */
	public void checkHelpshiftPush() {
		// Does nothing unless a support push has been recorded in preferences. The Runnable runs
		// directly on the calling thread and posts to the UI thread, where setHelpNotification
		// receives whether ark.c() is above zero.
		SharedPreferences sp = prefs;
		if (sp.getBoolean("helpshift_push_was_received", false)) {
			if (!HelpshiftHelper.installed) {
				HelpshiftHelper.install(getApplication());
			}

			// If installed is still false after the install attempt, the unread check is skipped
			// and the icon keeps its current state.
			if (HelpshiftHelper.installed) {
				Runnable donLastChecked;
				donLastChecked = new Runnable() {
					public void run() {
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MainActivity.this.setHelpNotification(ark.c() > 0);
							}
						});
					}
				};
				donLastChecked.run();
			}
		}
	}

	/*
	* После просмотра экрана с поддержкой, убираем иконку с тулбара
	* и сбрасываем в prefs значение "helpshift_push_was_received"
	 */
	public void clearHelpshiftPush() {
		// Only acts while a notification is flagged: it resets the stored push flag so
		// checkHelpshiftPush stops checking, then hides the icon.
		if (newNotification) {
			prefs.edit().putBoolean("helpshift_push_was_received", false).apply();
			setHelpNotification(false);
		}
	}

	/**
	 * Central place for the unread state: stores it for new HelpFragments and saved state, toggles
	 * the toolbar item once the menu exists, and passes it to a visible HelpFragment.
	 */
	public void setHelpNotification(boolean value) {
		newNotification = value;
		if (helpMenuItem != null)
			helpMenuItem.setVisible(value);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("currentFragment");
		if (fragment instanceof HelpFragment) {
			((HelpFragment) fragment).setNewNotification(value);
		}
	}

	/**
	 * Every incoming support message turns the indicator on; only clearHelpshiftPush turns it off.
	 */
	public void onEvent(HelpshiftMessageEvent event) {
		setHelpNotification(true);
	}
}
