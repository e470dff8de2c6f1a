/*
 * Test screen for switching runtime settings. It covers the photo user-agent mode and text, the
 * main, OSAGO and landing domains, and the OSAGO provider, and has buttons that seed test
 * documents, clear the cache, show a notification, run a fingerprint test and open the OSAGO
 * confirm-data screen. onCreate copies current values from two preference stores and the domain
 * helper into the widgets and only then attaches change listeners, so showing the stored state
 * never writes it back. Radio changes are saved at once, domain fields only when their button is
 * pressed, and the user-agent text when the activity is destroyed.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.StringTokenizer;

import org.fenromex.ui.activity.AnimationActivity;
import org.fenromex.data.items.doc_info.DocInfoFinesList;
import main.java.org.fenromex.ui.osago.ActivityOsagoConfirmData_;

import common.DomainHelper;
import common.NotificationService;
import common.StringHelper;
import app.core.StringUtils;
import common.FingerprintHelper;
import androidx.preference.PreferenceManager;
import common.OsagoHelper;
import common.DbHelper;

import org.fenromex.R;

/**
 * Экран для Тестирования вариаций
 */
public class ActivityVariation extends AnimationActivity implements View.OnClickListener {

	/**
	 * OSAGO singleton obtained in onCreate; it supplies osagoPreferences and the current provider,
	 * and is told about provider changes and the fixed test OSAGO id.
	 */
	public OsagoHelper settingsHelper;
	/**
	 * Store taken from settingsHelper; the provider listener writes "osago_provider_settings" here
	 * before calling onProviderChanged.
	 */
	public SharedPreferences osagoPreferences;
	public Context context;

	public EditText userAgentInput;
	public EditText domainUrlInput;
	public EditText osagoDomainUrlInput;

	/**
	 * Default shared preferences, holding the "photo_user_agent_mode" int and the
	 * "photo_user_agent" text.
	 */
	public SharedPreferences photoPreferences;
	public DomainHelper domainHelper;

	public RadioGroup osagoProviderGroup;
	public RadioButton insappButton;
	public RadioButton inguruButton;
	public RadioButton allProvidersButton;

	public EditText supportDomainInput;

	/**
	 * Looks up the view with id i under root and checks it; inside a RadioGroup this unchecks the
	 * other buttons. The cast throws if the id belongs to a view that is not a RadioButton.
	 */
	public void checkRadioButton(View root, int i) {
		((RadioButton) root.findViewById(i)).setChecked(true);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; each handled case returns, and ids not listed do
		// nothing.
		switch (v.getId()) {
			case R.id.btnAddDocs:
                String allNumStr = "Номер: Н834РТ 31, СТС: 3108709609;Номер: Н835РТ 31, СТС: 3108709616;Номер: Н307ХМ 31, СТС: 3134402756;Номер: Н839РТ 31, СТС: 3108709622;Номер: Н850СК 31, СТС: 3159371028;Номер: Р826ХХ 31, СТС: 31ХС137651;Номер: О749НА 31, СТС: 8228258527;Номер: О071ВН 31, СТС: 3141899636;Номер: О263КМ 31, СТС: 3149058927;Номер: О534КМ 31, СТС: 9909246650;Номер: Т245ТО 77, СТС: 3141913498;Номер: В849НТ 178, СТС: 3141901745;Номер: О876ОВ 31, СТС: 9907426696;Номер: Н482ХС 31, СТС: 3141910809;Номер: О623КХ 31, СТС: 3156813448;Номер: О796ВУ 31, СТС: 3149045685;Номер: О819ТЕ 31, СТС: 3159372165;Номер: О427УУ 31, СТС: 9910464249;Номер: О138ХХ 31, СТС: 9913263106;Номер: О924ОУ 31, СТС: 9913274905;Номер: О733УВ 31, СТС: 9918342188;Номер: Т742ВК 31, СТС: 9918342195;Номер: Т508ВМ 31, СТС: 9920714362;Номер: Т194МВ 31, СТС: 9922358230;Номер: Т179МН 31, СТС: 9922358197;Номер: Т949УА 31, СТС: 9932415721;";
                // Splits on ';' without returning delimiters; the trailing ';' yields no empty
                // token because StringTokenizer skips empty tokens.
                StringTokenizer tokenizerSts = new StringTokenizer(allNumStr, ";", false);
                while (tokenizerSts.hasMoreTokens())
                {
                    // Each token has the form "Номер: <number> <region>, СТС: <sts>"; substring(7)
                    // drops the seven characters of "Номер: ", leaving "<number> <region>, СТС:
                    // <sts>".
                    String stsPart = tokenizerSts.nextToken().substring(7);
                    // The number is the text before the first space and the region is the text up
                    // to the comma. Skipping the region length plus 7 removes the region and ",
                    // СТС: " (seven characters), so only the sts value remains. A token without a
                    // space or comma makes indexOf return -1 and substring throw.
                    String numberCar = stsPart.substring(0, stsPart.indexOf(" "));
                    stsPart = stsPart.substring(numberCar.length() + 1);
                    String region = stsPart.substring(0, stsPart.indexOf(","));
                    stsPart = stsPart.substring(region.length() + 7);
                    // Every seeded document gets type "2", the same default name formatted with 1
                    // and false as its last flag; addDocument is also called with false.
                    DocInfoFinesList car = new DocInfoFinesList("2", stsPart,
                            getString(R.string.my_fines_car_default_name, 1),
                            numberCar, region, false);
                    DbHelper.getInstance(context).addDocument(car, false);
                }

				// Shown once, after all tokens have been added.
				Toast.makeText(this, R.string.TestAddDocumentsSuccess, Toast.LENGTH_SHORT).show();

				return;
			case R.id.btnChangeDomain:
				// Empty input shows a toast and leaves the stored domain unchanged; other text is
				// passed on exactly as typed. The OSAGO and landing cases below follow the same
				// pattern.
				String domain = domainUrlInput.getText().toString();
				if (StringUtils.isEmpty(domain)) {
					Toast.makeText(context, R.string.TestPage_Domain_NotFound, Toast.LENGTH_LONG).show();
				} else {
					domainHelper.setDomain(domain);
				}
				return;
			case R.id.btnChangeDomainOsago:
				// Reuses the variable declared in the previous case, since all cases of one switch
				// share a scope.
				domain = osagoDomainUrlInput.getText().toString();
				if (StringUtils.isEmpty(domain)) {
					Toast.makeText(context, R.string.TestPage_Domain_NotFound, Toast.LENGTH_LONG).show();
				} else {
					domainHelper.setOsagoDomain(domain);
				}
				return;
			case R.id.btnChangeLandingUrl:
				domain = supportDomainInput.getText().toString();
				if (StringUtils.isEmpty(domain)) {
					Toast.makeText(context, R.string.TestPage_Domain_NotFound, Toast.LENGTH_LONG).show();
				} else {
					domainHelper.setLandingUrl(domain);
				}
				return;
			case R.id.btnClearCache:
				// The toast is shown before clearCache runs on this same thread.
				Toast.makeText(context, R.string.TestPage_Cache_Cleared, Toast.LENGTH_LONG).show();
				DbHelper.getInstance(context).clearCache();
				return;
			case R.id.btnShowPush:
				NotificationService.INSTANCE.showNotification(context);
				return;
			case R.id.btnTestFinger:
				FingerprintHelper.startTest(this);
				return;
			case R.id.btnTestOsagoExtension:
				// A fixed OSAGO id is set and loaded through settingsHelper before the
				// confirm-data screen is started.
				settingsHelper.setOsagoId("351649");
				settingsHelper.loadCurrentOsago();
				ActivityOsagoConfirmData_.createIntentBuilder(this).start();

				return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_variation);

		// Application context, kept for helper lookups and the toasts in onClick.
		context = getApplicationContext();

		settingsHelper = OsagoHelper.getInstance(context);

		osagoPreferences = settingsHelper.getPreferences();
		domainHelper = DomainHelper.getInstance(context);

		photoPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		RadioGroup mainVars = (RadioGroup) findViewById(R.id.radioGroupVarMain);
		mainVars.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

			}
		});

		RadioGroup userAgentGroup = (RadioGroup) findViewById(R.id.radioGroupVarUserAgent);
		// Mode 1 checks the own-agent button and 2 the write button; 0 or any other stored value
		// checks the server button. This happens before the listener is attached, so it does not
		// write the mode back.
		switch (photoPreferences.getInt("photo_user_agent_mode", 0)) {
			case 1:
				checkRadioButton(userAgentGroup, R.id.rbUaOwn);
				break;
			case 2:
				checkRadioButton(userAgentGroup, R.id.rbUaWrite);
				break;
			case 0:
			default:
				checkRadioButton(userAgentGroup, R.id.rbUaServer);
				break;
		}
		userAgentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button back to the stored mode: server 0, own 1, write 2.
				switch (checkedId) {
					case R.id.rbUaServer:
						photoPreferences.edit().putInt("photo_user_agent_mode", 0).apply();
						break;
					case R.id.rbUaOwn:
						photoPreferences.edit().putInt("photo_user_agent_mode", 1).apply();
						break;
					case R.id.rbUaWrite:
						photoPreferences.edit().putInt("photo_user_agent_mode", 2).apply();
						break;
				}
			}
		});

		userAgentInput = (EditText) findViewById(R.id.etUserAgent);
		// Shows an empty field when no user agent has been saved.
		userAgentInput.setText(photoPreferences.getString("photo_user_agent", ""));

		String domain = domainHelper.getDomain();
		domainUrlInput = (EditText) findViewById(R.id.etDomainUrl);
		domainUrlInput.setText(domain);
		// Places the caret at the end of the shown domain.
		domainUrlInput.setSelection(domain.length());

		String osagoDomain = domainHelper.getOsagoDomain();

		osagoDomainUrlInput = (EditText) findViewById(R.id.etDomainUrlOsago);
		osagoDomainUrlInput.setText(osagoDomain);
		osagoDomainUrlInput.setSelection(osagoDomain.length());

		supportDomainInput = (EditText) findViewById(R.id.etSupportDomain);
		supportDomainInput.setText(domainHelper.getLandingUrl());
		supportDomainInput.setSelection(supportDomainInput.getText().length());

		// All of these buttons are handled by this activity's onClick.
		findViewById(R.id.btnShowPush).setOnClickListener(this);
		findViewById(R.id.btnClearCache).setOnClickListener(this);
		findViewById(R.id.btnChangeDomain).setOnClickListener(this);
		findViewById(R.id.btnTestFinger).setOnClickListener(this);

		findViewById(R.id.btnChangeDomainOsago).setOnClickListener(this);
		findViewById(R.id.btnTestOsagoExtension).setOnClickListener(this);

		findViewById(R.id.btnChangeLandingUrl).setOnClickListener(this);

		findViewById(R.id.btnAddDocs).setOnClickListener(this);

		osagoProviderGroup = (RadioGroup) findViewById(R.id.radioGroupOsagoProvider);
		insappButton = (RadioButton) findViewById(R.id.rbProviderInsapp);
		inguruButton = (RadioButton) findViewById(R.id.rbProviderInguru);
		allProvidersButton = (RadioButton) findViewById(R.id.rbProviderAll);

		// "insapp" and "all" select their own buttons; a null or any other provider value selects
		// inguru. The group has no listener yet, so this initial check does not call
		// onProviderChanged.
		if ("insapp".equals(settingsHelper.getProvider())) {
			insappButton.setChecked(true);
		} else if ("all".equals(settingsHelper.getProvider())) {
			allProvidersButton.setChecked(true);
		} else {
			inguruButton.setChecked(true);
		}

		// Each case stores the provider string and then notifies settingsHelper. apply updates the
		// in-memory preferences at once and writes to disk in the background, so a read of the
		// same store right afterwards sees the new value.
		osagoProviderGroup.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
				case R.id.rbProviderInsapp:
					osagoPreferences
							.edit()
							.putString("osago_provider_settings", "insapp")
							.apply();
					settingsHelper.onProviderChanged(ActivityVariation.this);
					break;
				case R.id.rbProviderInguru:
					osagoPreferences
							.edit()
							.putString("osago_provider_settings", "inguru")
							.apply();
					settingsHelper.onProviderChanged(ActivityVariation.this);

					break;
				case R.id.rbProviderAll:
					osagoPreferences
							.edit()
							.putString("osago_provider_settings", "all")
							.apply();
					settingsHelper.onProviderChanged(ActivityVariation.this);

					break;
			}
		});


	}

	@Override
	public void onDestroy() {
		// The typed user agent is saved only here, after StringHelper.normalize, and before
		// super.onDestroy.
		String userAgent = userAgentInput.getText().toString();
		photoPreferences
				.edit()
				.putString("photo_user_agent", StringHelper.normalize(userAgent))
				.apply();
		super.onDestroy();
	}
}
