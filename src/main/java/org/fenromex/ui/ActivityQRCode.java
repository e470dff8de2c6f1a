/*
 * Scans a QR code with the HMS Scan Kit camera view and returns the value of its uin= field to the
 * caller. onCreate asks for camera permission, and when the launcher reports it granted,
 * startScanner builds the RemoteView and overlays the form with close and flash buttons.
 * startScanner also sets scannerStarted, so the activity's lifecycle methods forward to the view.
 * Each decoded value goes to handleScanResult, which splits it on '|' and finishes with RESULT_OK
 * and the qr_code_intent extra at the first uin= field, otherwise showing a throttled not-suitable
 * toast. A denial with no rationale due shows the no-permission text.
 */
package main.java.org.fenromex.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.StringTokenizer;

import org.fenromex.ui.activity.AnimationActivity;

import common.Analytics;
import app.core.StringUtils;
import androidx.core.app.ActivityCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import org.fenromex.R;

public class ActivityQRCode extends AnimationActivity implements View.OnClickListener {

    /**
     * Guards the lifecycle forwarding below, because remoteView stays null until startScanner
     * runs.
     */
    public boolean scannerStarted = false;
    public RemoteView remoteView;
    /**
     * Kept from onCreate because the camera view is created later, from the permission callback.
     */
    public Bundle savedState;
    public boolean firstScan = true;
    public boolean firstOpen = true;
    /**
     * Time of the last not-suitable toast, used to space those toasts at least 1.5 s apart.
     */
    public long lastToastTime = 0;

    public ViewGroup mainFrame;
    public View formView;
    public View noPermissionView;

    public ActivityResultLauncher<String> permissionLauncher;

    public void startScanner() {
        scannerStarted = true;
        noPermissionView.setVisibility(View.GONE);

        formView = getLayoutInflater().inflate(R.layout.qrcode_form, null);
        View ivClose = formView.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(this);

        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;

        int width = getResources().getDimensionPixelSize(R.dimen.QRCodeWidth);

        int statusBarHgt = getResources().getDimensionPixelSize(R.dimen.statusBarHgt);

        // область сканирования по центру экрана, со сдвигом на высоту статус-бара
        Rect rect = new Rect();

        // Square of side width, centered horizontally. For example, widthPixels 1080, heightPixels
        // 2000, width 600 and statusBarHgt 60 give left 240, right 840, top 760 and bottom 1360.
        rect.left = widthPixels / 2 - width / 2;
        rect.right = widthPixels / 2 + width / 2;
        rect.top = heightPixels / 2 + statusBarHgt - width / 2;
        rect.bottom = heightPixels / 2 + statusBarHgt + width / 2;

        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScan.QRCODE_SCAN_TYPE).build();
        // The view is created, started and resumed directly here; after this, onStart, onResume,
        // onPause and onStop forward to it through scannerStarted.
        remoteView.onCreate(savedState);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The camera view is added first, so the form is drawn on top of it.
        mainFrame.addView(remoteView, layoutParams);
        mainFrame.addView(formView);

        remoteView.onStart();
        remoteView.onResume();

        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Only the first result is used, and only when its original value is non-empty.
                if (result != null && result.length > 0 && result[0] != null && !StringUtils.isEmpty(result[0].getOriginalValue())) {
                    handleScanResult(result[0].originalValue);
                }
            }
        });

        View flashButton = formView.findViewById(R.id.btnFlash);
        flashButton.setOnClickListener(this);
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // The flash button is made visible only when the callback reports the light
                // control as visible.
                if (visible) {
                    flashButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public final void trackScanStarted() {
        if (firstOpen) {
            Analytics.qrCodeNotSuitable();
            firstOpen = false;
        }
    }

    public void handleScanResult(String resultStr) {
        // The scanned event is reported to analytics once per activity instance.
        if (firstScan) {
            Analytics.qrCodeScanned();
            firstScan = false;
        }
        boolean carNumberFound = false;

        if (!StringUtils.isEmpty(resultStr)) {
            try {
                // поля QR-кода разделены символом '|'
                StringTokenizer st = new StringTokenizer(resultStr, "|", false);

                while (st.hasMoreTokens()) {
                    String res = st.nextToken();

                    // For example, "sum=100|uin=18810" yields uin 18810 from the second token. The
                    // loop stops at the first uin= token.
                    if (res.startsWith("uin=")) {
                        String uin = res.substring(4);
                        carNumberFound = true;
                        Analytics.qrCodeUinFound();
                        Intent intent = new Intent();
                        intent.putExtra("qr_code_intent", uin);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    } else if (Math.abs(System.currentTimeMillis() - lastToastTime) > 1500) {
                        lastToastTime = System.currentTimeMillis();
                        Toast.makeText(getApplicationContext(), R.string.FineByOrderQrCodeNotSuitable,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // The not-suitable analytics event fires once per activity instance, through
                // firstOpen in trackScanStarted.
                if (!carNumberFound) {
                    trackScanStarted();
                }
            } catch (Exception ignored) {
                trackScanStarted();
            }
        } else {
            trackScanStarted();
        }
    }

    public void requestCameraPermission(String reason) {
        // When a rationale is due, the request waits for the dialog's dismiss callback. Otherwise it
        // is made immediately.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(reason);
            // The button does nothing itself. Closing the dialog by any means fires the dismiss
            // listener, which launches the request.
            builder.setPositiveButton(R.string.CommonOk, (dialog, which) -> {
            });
            builder.setOnDismissListener(dialog -> permissionLauncher.launch(Manifest.permission.CAMERA));
            builder.show();
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFlash:
                remoteView.switchLight();

                break;
            case R.id.ivClose:
                finish();

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        setContentView(R.layout.activity_qrcode);
        mainFrame = findViewById(R.id.mainFrame);
        noPermissionView = findViewById(R.id.tvCameraNoPermission);
        // Relies on permissionLauncher having been assigned by registerResultLaunchers before this
        // point; otherwise launch would be called on null.
        requestCameraPermission(getString(R.string.PermissionCamera));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scannerStarted) {
            remoteView.onPause();
        }
    }

    @Override
    public void onResume() {
        // Жизненный цикл активити
        super.onResume();
        if (scannerStarted) {
            remoteView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (scannerStarted) {
            remoteView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scannerStarted) {
            remoteView.onStop();
        }
    }

    @Override
    public void registerResultLaunchers() {
        super.registerResultLaunchers();
        // When granted, the scanner starts. When denied with no rationale due, the no-permission
        // text is shown and any form is hidden. When denied with a rationale still due, the screen
        // is left unchanged.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) {
                startScanner();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(ActivityQRCode.this, Manifest.permission.CAMERA)) {
                noPermissionView.setVisibility(View.VISIBLE);
                if (formView != null) {
                    formView.setVisibility(View.GONE);
                }
            }
        });
    }
}
