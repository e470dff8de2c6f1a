/*
 * Camera screen that photographs a document, crops the shot to the on-screen finder frame and
 * saves it as a JPEG to filePath. It switches between a capture state and a preview state. The
 * first press of the shot button takes, rotates and crops a picture into capturedBitmap. A press
 * while the preview is visible writes that bitmap on a background thread and finishes with
 * RESULT_OK. Views, filePath and docType are filled in by the subclass, which must run initCamera
 * before onStart, because onStart starts the camera built there. The cropped bitmap is also kept
 * in a ViewModel, so a recreated activity reopens in the preview state.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import common.BitmapHelper;
import common.CameraViewModel;
import common.HelpNavigator;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.result.WhenDoneListener;
import common.NumberParser;
import androidx.lifecycle.ViewModelProvider;
import io.fotoapparat.selector.FocusModeSelectorsKt;

import org.fenromex.R;

/**
 * Класс экрана с камерой
 */
public class CameraActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Просмотр камеры
     */
    public CameraView cameraView;

    /**
     * Превью скана
     */
    public ImageView previewImage;

    /**
     * Кнопка съемки
     */
    public ImageView shotButton;

    /**
     * Кнопка возврата
     */
    public ImageView backButton;

    /**
     * Рамка для навидения камеры
     */
    public View cameraFrame;

    /**
     * Кнопка подстказок
     */
    public View helpButton;

    /**
     * Видимая область съемки камеры
     */
    public View finderView;

    /**
     * Перекрытие, показываемое на время анимации съемки
     */
    public View shotOverlay;

    /**
     * Путь к файлу, в который будет сохранено изображение
     */
    public String filePath;

    /**
     * Тип распознаваемого документа
     */
    public int docType = 1;

    /**
     * Контекст
     */
    public Context appContext;

    /**
     * Объект работы с камерой
     */
    public Fotoapparat camera;

    /**
     * Сохраненный скрин
     */
    public Bitmap capturedBitmap = null;

    /**
     * ViewModel для дальнейшей передачи изображения
     */
    public CameraViewModel viewModel;

    /**
     * Метод при создании активити. Используется для инициализации
     * @param savedInstanceState состояние активити
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only stores the application context; views and the camera object are set up later, when
        // initCamera runs.
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    /**
     * Метод при запуске активити. Используется для запуска процесса включения камеры
     */
    @Override
    public void onStart() {
        super.onStart();
        // camera exists only after initCamera has built it; if it is still null, this call throws.
        camera.start();
    }

    /**
     * Метод при остановке активити. Используется для остановки процесса включения камеры
     */
    @Override
    public void onStop() {
        super.onStop();
        // Stops the camera started in onStart, so each start is paired with a stop.
        camera.stop();
    }

    /**
     * Метод работы с нажатиями
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivShot:
                // A visible preview means a shot is waiting to be accepted, so this press saves it
                // instead of taking a new picture.
                if (previewImage.getVisibility() == View.VISIBLE) {
                    // File writing runs on a separate thread; setResult and finish are posted back
                    // with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (capturedBitmap != null) {
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(filePath);
                                    // Writes the bitmap at JPEG quality 100. Any exception,
                                    // including a null or unwritable filePath, ends in
                                    // showSaveError and the screen stays open.
                                    capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    });
                                } catch (Exception e) {
                                    showSaveError();
                                } finally {
                                    // The stream is closed on both success and failure; a failure
                                    // while closing is only logged.
                                    try {
                                        if (out != null) {
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Accepting with no bitmap shows the save-error toast.
                                showSaveError();
                            }
                        }
                    }).start();
                } else {
                    // The fade runs on the shot button while the overlay is shown; the overlay is
                    // hidden again when the animation ends.
                    final Animation fadein = AnimationUtils.loadAnimation(appContext, R.anim.animation_show_hide);
                    shotOverlay.setVisibility(View.VISIBLE);
                    fadein.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            shotOverlay.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    shotButton.startAnimation(fadein);
                    // takePicture may return null, which leads to the error toast in the else
                    // branch.
                    PhotoResult photoResult = camera.takePicture();
                    if (photoResult != null) {
                        photoResult
                                .toBitmap()
                                .whenDone(new WhenDoneListener<BitmapPhoto>() {
                                    @Override
                                    public void whenDone(BitmapPhoto bitmapPhoto) {
                                        // A missing photo or bitmap posts the bitmap-error toast
                                        // on the UI thread.
                                        if (bitmapPhoto != null && bitmapPhoto.bitmap != null) {
                                            Bitmap src = bitmapPhoto.bitmap;

                                            int maxWidth = NumberParser.getScreenWidth(CameraActivity.this);
                                            int maxHeight = NumberParser.getScreenHeight(CameraActivity.this);
                                            // When the helper reports a sample size above 1 for
                                            // the screen bounds, the photo is encoded to JPEG
                                            // bytes and decoded again at reduced size. The
                                            // original is recycled right after encoding, so src
                                            // must not be read until it is reassigned.
                                            if (BitmapHelper.calculateInSampleSize(maxWidth, maxHeight, src.getWidth(), src.getHeight()) > 1) {
                                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                                src.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                                byte[] byteArray = out.toByteArray();

                                                src.recycle();

                                                src = BitmapHelper.decodeSampledBitmap(byteArray, maxWidth, maxHeight);
                                            }

                                            Matrix matrix = new Matrix();
                                            // Rotates by the negated rotationDegrees of the photo result.
                                            matrix.postRotate(-bitmapPhoto.rotationDegrees);
                                            // Produces a rotated copy; for a quarter turn its
                                            // width and height swap, so sizes are read only after
                                            // this line.
                                            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

                                            int srcWidth = src.getWidth();
                                            int srcHeight = src.getHeight();

                                            // Ratios from frame-view pixels to bitmap pixels, used
                                            // to map the finder's on-screen margins onto the
                                            // photo.
                                            float scaleX = (float) src.getWidth() / (float) cameraFrame.getWidth();
                                            float scaleY = (float) src.getHeight() / (float) cameraFrame.getHeight();

                                            // Each margin is half the gap between frame and
                                            // finder, integer-divided before scaling. Example:
                                            // frame 1000x1500, finder 800x1200 and bitmap
                                            // 2000x3000 give scale 2, so xCr = 100*2 = 200 and yCr
                                            // = 150*2 = 300.
                                            int xCr = (int) (((cameraFrame.getWidth() - finderView.getWidth()) / 2) * scaleX);
                                            int yCr = (int) (((cameraFrame.getHeight() - finderView.getHeight()) / 2) * scaleY);

                                            // Only the larger margin is reduced by 16 px, and only
                                            // when it exceeds 16, which widens the crop along that
                                            // axis. In the example yCr 300 is larger and becomes
                                            // 284, while xCr stays 200.
                                            if (xCr > yCr) {
                                                if (xCr > 16) {
                                                    xCr -= 16;
                                                }
                                            } else {
                                                if (yCr > 16) {
                                                    yCr -= 16;
                                                }
                                            }

                                            // The same margin is removed from both sides: in the
                                            // example the crop is 2000-400 = 1600 by 3000-568 =
                                            // 2432 pixels.
                                            srcWidth -= xCr * 2;
                                            srcHeight -= yCr * 2;

                                            // The cropped bitmap goes into the ViewModel as well,
                                            // so the next initCamera, after recreation, restores
                                            // it.
                                            capturedBitmap = Bitmap.createBitmap(
                                                    src,
                                                    xCr,
                                                    yCr,
                                                    srcWidth,
                                                    srcHeight);
                                            viewModel.setBitmap(capturedBitmap);

                                            previewImage.setImageBitmap(capturedBitmap);

                                            // Switches the buttons and views to the accept/back
                                            // preview state.
                                            showPreviewState();

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(appContext, R.string.camera_screen_bitmap_mistake, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }

                                });
                    } else {
                        Toast.makeText(appContext, R.string.camera_screen_bitmap_mistake, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.ivBack:
                showCaptureState();
                break;
            case R.id.ivHelp:
                HelpNavigator.open(this, docType);
                break;
        }
    }

    /**
     * Отобразить сообщение о невозможности сохранить сделанный снимок
     */
    public void showSaveError() {
        // Posted with runOnUiThread so it can be called from the save thread.
        runOnUiThread(() ->
                Toast.makeText(appContext, R.string.camera_screen_bitmap_save_mistake, Toast.LENGTH_LONG).show());
    }

    /**
     * Инициализация обьектов для работы с камерой
     */
    public void initCamera() {
        // ViewModelProvider(this) returns the same ViewModel across configuration changes, so a
        // bitmap captured before recreation comes back here.
        viewModel = new ViewModelProvider(this)
                .get(CameraViewModel.class);

        capturedBitmap = viewModel.getBitmap();

        cameraView.setScaleType(ScaleType.CenterCrop);

        // Preview goes into cameraView with center crop and the focus view; the focus mode is the
        // first one available of auto focus and continuous picture focus.
        FotoapparatBuilder builder = Fotoapparat.with(appContext);
        builder.into(cameraView);
        builder.focusView((FocusView) findViewById(R.id.focusView));
        builder.previewScaleType( ScaleType.CenterCrop );
        builder.focusMode(SelectorsKt.firstAvailable(FocusModeSelectorsKt.autoFocus(), FocusModeSelectorsKt.continuousFocusPicture()));
        camera = builder.build();

        // Runs after each layout pass and is never removed, so the finder size is recomputed every
        // time the camera view is laid out.
        cameraView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Available space is the camera view size minus the 16dp padding dimension
                        // in pixels.
                        int width = cameraView.getWidth() - appContext.getResources().getDimensionPixelOffset(R.dimen.Common_Padding_16dp);
                        int height = cameraView.getHeight() - appContext.getResources().getDimensionPixelOffset(R.dimen.Common_Padding_16dp);

                        // Для типа документа 2 рамка подгоняется по ширине, для остальных - по высоте
                        if (docType == 2) {
                            // Example: a width of 1032 and a height of 1500 give a finder of 1032
                            // by min(1500, 645) = 645. The guard skips sizing while the view is
                            // not yet laid out.
                            if (width > 10) {
                                finderView.getLayoutParams().width = width;
                                finderView.getLayoutParams().height = Math.min(height, (int) ((double) width * 0.625));
                            }
                        } else {
                            if (height > 10) {
                                // Example: a height of 1200 and a width of 1032 give a finder of
                                // min(1032, 858) = 858 by 1200.
                                finderView.getLayoutParams().width = Math.min(width, (int) ((double) height * 0.715));
                                finderView.getLayoutParams().height = height;
                            }
                        }

                        // The finder is made visible even when a guard skipped resizing it.
                        finderView.setVisibility(View.VISIBLE);
                    }
                });


        shotButton = findViewById(R.id.ivShot);

        // A bitmap restored from the ViewModel reopens the preview; otherwise the screen starts in
        // the capture state.
        if (capturedBitmap != null) {
            showPreviewState();
            previewImage.setImageBitmap(capturedBitmap);
        } else {
            showCaptureState();
        }
    }

    /**
     * Переход в состояние с включенной камерой
     */
    public final void showCaptureState() {
        // Drops the shot so the next shot-button press takes a new picture instead of saving.
        capturedBitmap = null;
        previewImage.setVisibility(View.GONE);
        cameraFrame.setVisibility(View.VISIBLE);
        shotButton.setImageResource(R.drawable.capture);
        backButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.VISIBLE);
    }

    /**
     * Переход в состояние с выведеным на экран скрином
     */
    public final void showPreviewState() {
        // Preview state: accept icon on the shot button, back visible, camera frame and help
        // hidden.
        shotButton.setImageResource(R.drawable.photo_accept);
        backButton.setVisibility(View.VISIBLE);
        cameraFrame.setVisibility(View.GONE);
        previewImage.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.GONE);
    }
}
