/*
 * Shows the dezh and dover phone numbers for a region and dials a tapped one. The region comes
 * from the launch extra when given, otherwise from a region code kept in the private "GibddPhones"
 * preferences and matched against RegionCatalog. loadRegion caches the match in the region field.
 * updateViews runs once the views are bound, and again in onResume after the edit action opened
 * RegionPicker. dialPhone strips a number to digits and '+', then dials and logs it.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.fenromex.ui.activity.AnimationActivity;
import org.fenromex.data.items.koap.Region;

import o.RegionCatalog;
import o.RegionPicker;
import common.Analytics;
import o.IntentHelper;
import common.StringHelper;

import org.fenromex.R;

public class GibddPhones extends AnimationActivity implements View.OnClickListener {
	/**
	 * True when a non-empty region code is stored; the code is not checked against RegionCatalog
	 * here.
	 */
	public static boolean hasRegion(Context context) {
		String code = getSharedPrefs(context).getString("regionCode", "");
		return !StringHelper.isEmpty(code);
	}

	private Region region;

	/**
	 * Returns the cached region if set, otherwise looks up the stored code. An empty code gives
	 * null, and a code matching no Region.code leaves the cache null and returns null.
	 */
	Region loadRegion(Context ctx) {
		if (region == null) {
			String code = getSharedPrefs(ctx).getString("regionCode", "");
			if (StringHelper.isEmpty(code)) {
				return null;
			}
			List<Region> regions = RegionCatalog.getRegions();
			for (int i = 0; i < regions.size(); i++) {
				if (regions.get(i).code.equals(code)) {
					region = regions.get(i);
					break;
				}
			}
		}
		return region;
	}

	public static void saveRegion(Context context, Region region1) {
		// Only the code is stored, and loadRegion rebuilds the Region from RegionCatalog. apply
		// writes to disk asynchronously.
		getSharedPrefs(context).edit().putString("regionCode", region1.code).apply();
	}

	private static SharedPreferences getSharedPrefs(Context context) {
		return context.getSharedPreferences("GibddPhones", Context.MODE_PRIVATE);
	}

	public String getScreenTitle() {
		return "Телефоны";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before loadRegion below, so a passed region takes priority over the stored code and
		// no catalog lookup happens.
		if (getIntent().hasExtra(RegionPicker.EXTRA_REGION)) {
			region = getIntent().getParcelableExtra(RegionPicker.EXTRA_REGION);
		}
		setScreenName(getScreenTitle());
		// Needs a region from the extra or a stored code that matches the catalog; a null result
		// here makes the .name access throw.
		Analytics.logPhonesScreen(loadRegion(getApplicationContext()).name);
	}

	View dezhPhone1Container;
	TextView dezhPhone1Text;
	View dezhPhone2Container;
	TextView dezhPhone2Text;
	View dezhPhone3Container;
	TextView dezhPhone3Text;

	View doverPhone1Container;
	TextView doverPhone1Text;
	View doverPhone2Container;
	TextView doverPhone2Text;

	void updateViews() {
		region = loadRegion(getApplicationContext());
		setTitle(region.name);
		// When the string is empty, the rows keep whatever visibility and text they already had.
		if (region != null && !StringHelper.isEmpty(region.dezhPhones)) {
			// Example: "111\n222" splits into two entries, so rows 1 and 2 show those texts and
			// row 3 is hidden with empty text. Entries beyond the third are ignored.
			List<String> dezhPhones = Arrays.asList(region.dezhPhones.split("\n"));
			dezhPhone1Container.setVisibility(dezhPhones.size() >= 1 ? View.VISIBLE : View.GONE);
			dezhPhone2Container.setVisibility(dezhPhones.size() >= 2 ? View.VISIBLE : View.GONE);
			dezhPhone3Container.setVisibility(dezhPhones.size() >= 3 ? View.VISIBLE : View.GONE);
			dezhPhone1Text.setText(dezhPhones.size() >= 1 ? dezhPhones.get(0) : "");
			dezhPhone2Text.setText(dezhPhones.size() >= 2 ? dezhPhones.get(1) : "");
			dezhPhone3Text.setText(dezhPhones.size() >= 3 ? dezhPhones.get(2) : "");
		}
		if (region != null && !StringHelper.isEmpty(region.doverPhones)) {
			List<String> doverPhones = Arrays.asList(region.doverPhones.split("\n"));
			doverPhone1Container.setVisibility(doverPhones.size() >= 1 ? View.VISIBLE : View.GONE);
			doverPhone2Container.setVisibility(doverPhones.size() >= 2 ? View.VISIBLE : View.GONE);
			doverPhone1Text.setText(doverPhones.size() >= 1 ? doverPhones.get(0) : "");
			doverPhone2Text.setText(doverPhones.size() >= 2 ? doverPhones.get(1) : "");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit action is offered only when no region was passed in, so a screen opened for a
		// given region stays on it.
		if (!getIntent().hasExtra(RegionPicker.EXTRA_REGION)) {
			getMenuInflater().inflate(R.menu.phones_menu, menu);
		}
		return true;
	}

	private boolean reloadPending;

	@Override
	protected void onResume() {
		super.onResume();
		// Set when the edit action opened RegionPicker. Clearing region makes loadRegion re-read
		// the stored code instead of returning the old cache.
		if (reloadPending) {
			region = null;
			updateViews();
			reloadPending = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_edit:
				RegionPicker.open(this);
				reloadPending = true;
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		// Container ids double as click targets, and each case dials the text of its own row.
		switch (view.getId()) {
			case R.id.dezh_phone_1:
				dialPhone(dezhPhone1Text.getText().toString());
				break;
			case R.id.dezh_phone_2:
				dialPhone(dezhPhone2Text.getText().toString());
				break;
			case R.id.dezh_phone_3:
				dialPhone(dezhPhone3Text.getText().toString());
				break;
			case R.id.dover_phone_1:
				dialPhone(doverPhone1Text.getText().toString());
				break;
			case R.id.dover_phone_2:
				dialPhone(doverPhone2Text.getText().toString());
				break;
		}
	}

	private void dialPhone(String phoneNumber) {
		StringBuffer numSb = new StringBuffer();
		// Keeps only '0' to '9' and '+', so "8 (800) 1-2" becomes "880012".
		for (int i = 0; i < phoneNumber.length(); i++) {
			char c = phoneNumber.charAt(i);
			if (c <= '9' && c >= '0' || '+' == c) {
				numSb.append(c);
			}
		}
		// Nothing is dialed when no digit or '+' remains. For example, "880012" is dialed as
		// "+7880012", while "102" (length 3) and "0123" stay unchanged.
		if (numSb.length() != 0) {
			phoneNumber = numSb.toString();
			// Numbers longer than three characters not starting with 0 or + get the +7 prefix
			if (phoneNumber.length() > 3 && !phoneNumber.startsWith("0") && !phoneNumber.startsWith("+")) {
				phoneNumber = "+7" + phoneNumber;
			}
			IntentHelper.dial(this, phoneNumber);
			// Logging reads region.name, so region must have been loaded in onCreate or
			// updateViews.
			Analytics.logPhoneCall(region.name, phoneNumber);
		}
	}
}
