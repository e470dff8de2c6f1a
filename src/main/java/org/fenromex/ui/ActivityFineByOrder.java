/*
 * Lets the user look up one fine by its order number, either typed in or filled from a scan, and
 * sends the server's answer to a details screen, a not-found screen or an error dialog. A button
 * click reads and normalizes the input, shows a progress dialog and calls checkTechWorks from the
 * base class; within this file the network request is sent only from retrySearch. The asynchronous
 * callback hides progress and branches on status, fine and error code. Both the progress dialog
 * and the error dialog are held in fields, so showing either one first closes its predecessor, and
 * onDestroy closes both.
 */
package main.java.org.fenromex.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

import org.fenromex.ui.activity.ActivityTechWorksAbstract;
import org.fenromex.utils.rest.FinesApiRetrofit;

import o.ProgressDialogs;
import common.Analytics;
import o.DateUtils;
import o.NetworkUtils;
import o.ScanResult;
import o.ScannerInstallDialog;
import app.core.StringUtils;

import org.fenromex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityFineByOrder extends ActivityTechWorksAbstract {
	
	EditText orderInput;
	
	TextInputLayout orderInputLayout;
	
	TextView textSizeView;
	
	/**
	 * Opening source read from the fromForm extra and passed on to the details screen through
	 * withFromOrderOpen.
	 */
	int fromForm;
	
	private Context appContext;
	private ProgressDialog progressDialog;
	private Dialog errorDialog = null;
	
    /**
     * Current input error; non-empty means it is on screen. It survives recreation through saved
     * state, so setupViews can show it again.
     */
    String errorMessage = "";
	
	String lastFileName = "";
	
	/**
	 * Number from the last search, kept so retrySearch can resend it, including after the activity
	 * is recreated.
	 */
	String orderNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
	}
	
    /**
     * Runs once the views are bound. Typing any character after an error clears it, and the
     * errorMessage check limits that to once per error.
     */
    void setupViews() {
		setToolbarTitle(getString(R.string.FineByOrder_Title));
		if (!StringUtils.isEmpty(errorMessage)) {
			showError();
		}
		orderInput.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	            if (s.length() > 0) {
	                if (!StringUtils.isEmpty(errorMessage)) {
	                    clearError();
	                }
	            }
	        }
	    });
		Analytics.trackScreen();
	}
	
	/**
	 * Puts errorMessage under the input and hides textSizeView while the error is shown;
	 * clearError brings the view back.
	 */
	private void showError() {
		orderInputLayout.setError(errorMessage);
		textSizeView.setVisibility(View.GONE);
    }
	
	private void clearError() {
        // Resetting errorMessage first stops later keystrokes from clearing the error again.
        errorMessage  = "";
        orderInputLayout.setError("");
        // textSizeView reappears 300 ms after the error text is removed.
        textSizeView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				textSizeView.setVisibility(View.VISIBLE);
			}
		}, 300);
    }
	
	public String getOrderNumber() {
		// Strips every space, not only the ends: " 12 34 5 " becomes "12345".
		return orderInput.getText().toString().trim().replace(" ", "");
	}
	
	void handleClick(View v) {
		switch (v.getId()) {
		case R.id.btnFindFine:
			orderNumber = getOrderNumber();
			// Input made only of spaces normalizes to empty and is rejected here without any
			// request.
			if (StringUtils.isEmpty(orderNumber)) {
				errorMessage = getString(R.string.FineByOrderNoOrder);
				showError();
				return;
			}
			// No request is sent directly. Progress stays up until the response callbacks or
			// showTechWorks hide it.
			showProgress();
			checkTechWorks();
			break;
		case R.id.ivScan:
			ScannerInstallDialog scannerInstallDialog = new ScannerInstallDialog(this);
			scannerInstallDialog.setTitle(getString(R.string.FineByOrderInstallScannerTitle));
			scannerInstallDialog.setMessage(getString(R.string.FineByOrderInstallScannerMessage));
			scannerInstallDialog.setNegativeText(getString(R.string.common_no).toUpperCase());
			scannerInstallDialog.setPositiveText(getString(R.string.common_yes).toUpperCase());
			// Scanner results are read back in onActivityResult through
			// ScannerInstallDialog.parseResult.
			scannerInstallDialog.show(ScannerInstallDialog.DEFAULT_SCAN_REQUEST);
			break;

		default:
			break;
		}
	}
	
	private void requestFineInfo(final String orderNumberToSend) {
		Call<FinesApiRetrofit.FineInfoByOrder> call = FinesApiRetrofit.getFineInfoByOrder2(appContext, orderNumberToSend);
		call.enqueue(new Callback<FinesApiRetrofit.FineInfoByOrder>() {
			
			@Override
			public void onResponse(Call<FinesApiRetrofit.FineInfoByOrder> call, Response<FinesApiRetrofit.FineInfoByOrder> response) {
				// Progress is hidden before any branch, so no outcome leaves it on screen.
				hideProgress();
				// An HTTP error or an empty body gets the same message path as a network failure.
				if (response == null || !response.isSuccessful() || response.body() == null) {
					showFailure();
					return;
				}
				FinesApiRetrofit.FineInfoByOrder fineInfoByOrder = response.body();
				if (fineInfoByOrder.status.equals("ok")) {
					// A successful answer with no fine opens the not-found screen, carrying the
					// number that was sent.
					if (fineInfoByOrder.fine == null) {
						ActivityFineNotFound_.createBuilder(ActivityFineByOrder.this)
								.setOrderNumber(orderNumberToSend)
								.start();
					} else {
						// Dates arrive as numeric strings. They are parsed as long and rewritten
						// in place as display text before the fine is passed on: fineDate becomes
						// a dd.MM.yyyy date and fineTime a kk:mm time. A value like "abc" fails
						// parsing, and both fields become null, the same as a missing date.
						if (fineInfoByOrder.fine.getFineDate() != null) {
							try {
								long timeLong = Long.parseLong(fineInfoByOrder.fine.getFineDate());
								Calendar calendar = DateUtils.getCalendar(getApplicationContext(), timeLong);
								fineInfoByOrder.fine.setFineDate(
										android.text.format.DateFormat.format("dd.MM.yyyy", calendar).toString());
								fineInfoByOrder.fine.setFineTime(
										android.text.format.DateFormat.format("kk:mm", calendar).toString());
							} catch (NumberFormatException exc) {
								fineInfoByOrder.fine.setFineDate(null);
								fineInfoByOrder.fine.setFineTime(null);
							}
						} else {
							fineInfoByOrder.fine.setFineDate(null);
							fineInfoByOrder.fine.setFineTime(null);
						}
						// The decree date gets the same treatment, but only a date part is
						// produced.
						if (fineInfoByOrder.fine.getDecreeDate() != null) {
							try {
								long timeLong = Long.parseLong(fineInfoByOrder.fine.getDecreeDate());
								fineInfoByOrder.fine.setDecreeDate(android.text.format.DateFormat.format("dd.MM.yyyy", 
										DateUtils.getCalendar(getApplicationContext(),
												timeLong)).toString());
							} catch (NumberFormatException exc) {
								fineInfoByOrder.fine.setDecreeDate(null);
							}
						} else {
							fineInfoByOrder.fine.setDecreeDate(null);
						}
						HashMap<String, String> metaInfo = new HashMap<String, String>();
						metaInfo.put("order_number", orderNumberToSend);
						MyFinesDetailsActivity_.createBuilder(ActivityFineByOrder.this)
								.withFineInfo(fineInfoByOrder.fine)
								.withSupportMetadata(metaInfo)
								.withFromPush(false)
								.withFromCache(false)
								.withFromOrderOpen(fromForm)
								.withIsFromGibdd(false)
								.start();
					}
				} else {
					// The server's error_text is shown only for a numeric error_code up to 500
					// with non-empty text. For example, "404" shows the text, while "503" or "abc"
					// falls back to showFailure. A code of "-1" also falls back, since -1 marks a
					// failed parse.
					String errorCodeS = fineInfoByOrder.error_code;
				
					if (StringUtils.isEmpty(errorCodeS)) {
						showFailure();
					} else {
						int errorCode = -1;
						try {
							errorCode = Integer.parseInt(errorCodeS);
						} catch (NumberFormatException exc1) {
						}
						if (errorCode == -1) {
							showFailure();
						} else {
							String errorText = fineInfoByOrder.error_text;
							if (StringUtils.isEmpty(errorText)) {
								showFailure();
							} else {
								if (errorCode <= 500) {
									// Showing a dialog on a finishing activity's window can throw,
									// so it is skipped.
									if (!isFinishing()) {
										showErrorDialog(errorText);
									}
								} else {
									showFailure();
								}
							}
						}
					}				
				}
			}
			
			@Override
			public void onFailure(Call<FinesApiRetrofit.FineInfoByOrder> call, Throwable t) {
				hideProgress();
				showFailure();
			}
		});
	}
	
	/**
	 * Picks a generic message or a no-connection message, depending on
	 * NetworkUtils.isNetworkAvailable at the moment of failure.
	 */
	public void showFailure() {
		if (!isFinishing()) {
			String message;
			if (NetworkUtils.isNetworkAvailable(appContext)) {
				message = appContext.getString(R.string.FineByOrderFailDefault);
			} else {
				message = appContext.getString(R.string.FineByOrderFailDefaultNet);
			}
			showErrorDialog(message);
		}
	}
	
	public void showErrorDialog(String message) {
		// Only one error dialog is kept: the previous one is closed before the new one is stored
		// in errorDialog.
		dismissErrorDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFineByOrder.this);
		builder.setMessage(message);
		// The button has no listener, so pressing it just closes the dialog.
		builder.setPositiveButton(appContext.getString(R.string.common_clear_uc), null);
		errorDialog = builder.show();
	}
	
	public void dismissErrorDialog() {
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
	}
	
	void showProgress() {
		// Hiding first keeps a repeated search from stacking a second progress dialog over the
		// first.
		hideProgress();
		progressDialog = ProgressDialogs.show(this,
				R.string.FineByOrder_Search, false);
	}
	
	void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	public void showZipNotFound() {
		Toast.makeText(appContext, R.string.FineByOrderZipCodeNotFindBarCode,
				Toast.LENGTH_LONG).show();
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	                                    Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // parseResult decides whether this result came from the scanner; a null result leaves
	        // the screen unchanged.
	        ScanResult scanResult = ScannerInstallDialog.parseResult(requestCode, resultCode, data);
	        if (scanResult != null) {
	        	String contentStr = scanResult.getContents();
	            if (StringUtils.isEmpty(contentStr)) {
	                showZipNotFound();
	            } else {
	                Toast.makeText(getApplicationContext(), R.string.FineByOrderZipSuccess,
	                        Toast.LENGTH_LONG).show();
	                // Setting the text fires afterTextChanged, which clears any shown error. The
	                // search is not started automatically.
	                orderInput.setText(contentStr);
	            }
	        }
	    }
	 
	 @Override
    protected void onDestroy() {
		// Closes the dialogs so they do not outlive their window.
		dismissErrorDialog();
		hideProgress();
        super.onDestroy();
    }

	@Override
	protected void showTechWorks() {
		// The progress dialog opened by handleClick is closed before leaving for the tech-works
		// screen.
		hideProgress();
		ActivityTechWorks_.createBuilder(this).start();
	}

	@Override
	protected void retrySearch() {
		// Sends the request for the number stored by the last handleClick or restored from saved
		// state.
		requestFineInfo(orderNumber);
	}
}
