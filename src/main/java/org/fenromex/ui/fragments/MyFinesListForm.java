/*
 * Shows one car's fines from a JSON string passed in the intent, and records the car. onCreate
 * parses one of two JSON formats, chosen by the useRphApi extra, then fills the list or shows an
 * empty-state message. Every path ends in finishWithResult. That method stores a refresh time and
 * saves the JSON in the background when the first format was parsed, and it adds a car not yet
 * stored. For a new car, the first Back or Up opens a naming dialog; entering a name or dismissing
 * the dialog triggers Back again to leave.
 */
package org.fenromex.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import common.AppSettings;
import common.Car;
import common.CarStorage;
import common.Fine;
import common.FinesAdapter;
import common.FinesParser;
import common.SessionTracker;
import app.core.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenromex.R;
import org.fenromex.activities.AnalyticsActivity;

public class MyFinesListForm extends AnalyticsActivity {
	private String certificateId;
	private String regionId;
	private String carId;

	private boolean useRphApi;

	/**
	 * Read by SaveFinesRunnable on a separate thread.
	 */
	String finesJson;

	private boolean isNewCar;
	private boolean backHandled;
	private boolean restored;
	/**
	 * NameEnteredListener uses this as the car's position, so it must stay at the count before the
	 * new car was added.
	 */
	int carCount;

	@Override
	public final String getScreenName() {
		return "My fines list";
	}

	@Override
	public void onBackPressed() {
		// Only the first press for a new car is intercepted; the press repeated after the dialog
		// finishes normally.
		if (isNewCar && !backHandled) {
			showDefaultNameDialog();
			backHandled = true;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null state means re-creation, so finishWithResult must not add the car a second
		// time.
		restored = savedInstanceState != null;
		setContentView(R.layout.my_fines_list_form);

		n.b().a(getString(R.string.my_fines));

		Intent intent = getIntent();
		useRphApi = intent.getBooleanExtra("useRphApi", false);
		SessionTracker.setRphApiUsed(useRphApi);
		finesJson = intent.getStringExtra("finesJson");
		carId = intent.getStringExtra("CarId");
		regionId = intent.getStringExtra("RegionId");
		certificateId = intent.getStringExtra("CertificateId");
		// -1 means the car is not yet stored; any other value is the slot whose identifiers get
		// overwritten.
		int carPosition = intent.getIntExtra("MyFinesCarPosition", -1);
		boolean shouldSaveFines = !StringUtils.isEmpty(carId)
				&& !StringUtils.isEmpty(regionId)
				&& !StringUtils.isEmpty(certificateId);
		isNewCar = shouldSaveFines && carPosition == -1;
		carCount = CarStorage.getCarCount(getApplicationContext());

		// The bound keeps writes to existing slots, e.g. with 3 cars, position 3 is ignored.
		if (shouldSaveFines && carPosition != -1 && carPosition < carCount) {
			Context context = getApplicationContext();
			context.getSharedPreferences("MyFinesUserData", MODE_PRIVATE).edit()
					.putString(CarStorage.getPrefKey("CarID", carPosition), carId)
					.putString(CarStorage.getPrefKey("RegionID", carPosition), regionId)
					.putString(CarStorage.getPrefKey("CertificateID", carPosition), certificateId)
					.commit();
		}

		ArrayList<Fine> fines = null;
		ListView listView = (ListView) findViewById(android.R.id.list);
		boolean finesUpdated = false;

		if (!useRphApi) {
			fines = FinesParser.parse(getApplicationContext(), finesJson);
			// Even with no fines, the refresh counts as updated, so the time is stored and the
			// JSON is saved.
			if (fines == null || fines.size() == 0) {
				showEmptyMessage(listView, getString(R.string.my_fines_no_unpaid_fines));
				finishWithResult(RESULT_OK, true);
				return;
			}
			finesUpdated = true;
		} else {
			fines = new ArrayList<>();
			try {
				// Expects status "ok", an integer count and a fines array; any other status shows
				// error_text and cancels.
				JSONObject fineJson = new JSONObject(finesJson);
				String status = fineJson.getString("status");
				if (!"ok".equals(status)) {
					String errorText = fineJson.optString("error_text");
					SessionTracker.trackError(getApplicationContext(), errorText, useRphApi);
					showEmptyMessage(listView, errorText);
					finishWithResult(RESULT_CANCELED, false);
					return;
				}
				int count = fineJson.getInt("count");
				if (count == 0) {
					showEmptyMessage(listView, getString(R.string.my_fines_no_unpaid_fines));
					finishWithResult(RESULT_OK, false);
					return;
				}
				JSONArray jsonArray = fineJson.getJSONArray("fines");
				// The loop runs up to count, not the array length. A count above the array size
				// throws JSONException, which is caught below, and the fines parsed so far are
				// still shown.
				for (int pos = 0; pos < count; pos++) {
					fineJson = jsonArray.getJSONObject(pos);
					// optLong gives 0 for a missing date, which leaves both strings null.
					long fineTimestamp = fineJson.optLong("fine_date");
					String fineDate = null, fineTime = null;
					if (fineTimestamp != 0L) {
						Calendar calendar = getFineCalendar(fineTimestamp);
						fineDate = DateFormat.format("dd.MM.yyyy", calendar).toString();
						// kk prints hours 1 to 24, so midnight shows as 24:00.
						fineTime = DateFormat.format("kk:mm", calendar).toString();
					}
					long orderTimestamp = fineJson.optLong("order_date");
					String orderDate = null;
					if (orderTimestamp != 0L) {
						Calendar calendar = getFineCalendar(orderTimestamp);
						orderDate = DateFormat.format("dd.MM.yyyy", calendar).toString();
					}
					fines.add(new Fine(fineDate, fineTime,
							fineJson.optString("koap"), fineJson.getString("amount"),
							fineJson.getString("description"), fineJson.getString("order"),
							fineJson.optString("division"), fineJson.optString("division_code"),
							orderDate)
					);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String firstHeader = null;
		if (!StringUtils.isEmpty(firstHeader)) {
			View header = getLayoutInflater().inflate(R.layout.my_fines_list_header, listView, false);
			((TextView)header.findViewById(R.id.list_header)).setText(firstHeader.toUpperCase());
			listView.addHeaderView(header, null, false);
		}

		FinesAdapter adapter = new FinesAdapter(this);

		View view = getLayoutInflater().inflate(R.layout.list_group, null);
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		// The header shows the plural count, e.g. "3 fines" for three entries.
		tv.setText(getResources().getQuantityString(R.plurals.find_count_fines, fines.size(), fines.size()));
		tv.setPadding(0, 25, 0, 0);
		listView.addHeaderView(view);

		adapter.setFines(fines);
		listView.setAdapter(adapter);
		// finesUpdated is true only for the first format, so fines from the second format are
		// neither timestamped nor saved.
		finishWithResult(RESULT_OK, finesUpdated);
	}

	private void finishWithResult(int resultCode, boolean finesUpdated) {
		if (finesUpdated) {
			// The JSON write runs off the UI thread, while the refresh time is committed here
			// synchronously.
			new Thread(new SaveFinesRunnable(this)).start();
			String prefName = "mfrf";
			Context context = getApplicationContext();
			context.getSharedPreferences(prefName, MODE_PRIVATE)
					.edit().putLong(buildPrefKey(carId, regionId, certificateId), Calendar.getInstance().getTimeInMillis()).commit();
		}
		if (isNewCar && !restored) {
			String newCarName = getString(R.string.my_fines_car_default_name, carCount + 1);
			CarStorage.addCar(getApplicationContext(),
					new Car(newCarName, carId, regionId, certificateId));
		} else if (isNewCar) {
			// The first onCreate added the car, so carCount already counts it.
			carCount--;
		}
		setResult(resultCode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (isNewCar && !backHandled) {
					showDefaultNameDialog();
					backHandled = true;
					return true;
				}
		}
		return super.onOptionsItemSelected(item);
	}

	private void showEmptyMessage(ListView listView, String message) {
		TextView emptyView = (TextView) findViewById(android.R.id.empty);
		emptyView.setText(message);
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * The JSON timestamps are in seconds, hence the factor of 1000, e.g. 1700 becomes 1700000 ms;
	 * the app's time zone replaces the default when one is set.
	 */
	private Calendar getFineCalendar(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		SimpleTimeZone timeZone = AppSettings.getTimeZone(getApplicationContext());
		if (timeZone != null) {
			calendar.setTimeZone(timeZone);
		}
		calendar.setTimeInMillis(timestamp * 1000);
		return calendar;
	}

	/**
	 * True once finishWithResult has stored a refresh time for this car; 0 means none was stored.
	 */
	public static boolean isFinesUpdated(Context context, String carId, String regionId, String certificateId) {
		String prefName = "mfrf";
		return context.getSharedPreferences(prefName, MODE_PRIVATE)
                .getLong(buildPrefKey(carId, regionId, certificateId), 0L) != 0L;
	}

	/**
	 * Lower-cased so that identifier case does not matter, e.g. AB, 77, Cd gives lsc_ab_77_cd.
	 */
	private static String buildPrefKey(String carId, String regionId, String certificateId) {
		return ("lsc_" + carId + '_' + regionId + '_' + certificateId).toLowerCase();
	}

	private void showDefaultNameDialog() {
		if (isNewCar) {
			// The listener and the dismissal both lead back to onBackPressed.
			new DefaultNameDialog(this, this, new NameEnteredListener(this)).a(b, null);
		}
	}
}
