package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import o.b7;
import o.bk3;
import o.ik3;
import o.jk3;
import o.kk3;
import o.xj3;

import org.fenromex.R;

/**
 * Класс экрана с камерой
 */
public final class CameraActivity_ extends CameraActivity
        implements ik3, jk3 {

    public final kk3 onViewChangedNotifier_ = new kk3();

    public static CameraActivityIntentBuilder createIntentBuilder(Context context) {
        return new CameraActivityIntentBuilder(context);
    }

    /**
     * Метод при создании активити. Используется для инициализации
     * @param savedInstanceState состояние активити
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        kk3 last = kk3.c(this.onViewChangedNotifier_);
        // Intent extras are read before super.onCreate and before the layout is set, so filePath
        // and docType are in place when initCamera reads docType.
        this.restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        kk3.c(last);
        this.setContentView(R.layout.activity_camera);
    }

    /**
     * Обновление статуса объекта
     */
    public final void restoreState(Bundle state) {
        kk3.b(this);
        this.readIntentExtras();
    }

    @Override
    public <T extends View> T d(int id) {
        return findViewById(id);
    }

    /**
     * Регистрация для обновления
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.a(this);
    }

    /**
     * Регистрация для обновления
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.a(this);
    }

    /**
     * Регистрация для обновления
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.a(this);
    }

    /**
     * Обновление полей
     */
    @Override
    public void setIntent(Intent newIntent) {
        // A new intent rereads the extras; keys it lacks keep their previous values.
        super.setIntent(newIntent);
        this.readIntentExtras();
    }

    /**
     * Обновление полей
     */
    @Override
    public void e(ik3 hasViews) {
        previewImage = hasViews.d(R.id.ivPhotoPreview);
        cameraView = hasViews.d(R.id.cameraView);
        shotButton = hasViews.d(R.id.ivShot);
        backButton = hasViews.d(R.id.ivBack);
        cameraFrame = hasViews.d(R.id.frameCamera);
        helpButton = hasViews.d(R.id.ivHelp);
        finderView = hasViews.d(R.id.finderView);
        shotOverlay = hasViews.d(R.id.viewShot);
        ImageView shotButton = this.shotButton;
        // Each listener is attached only if the view exists in the layout; all of them route to
        // CameraActivity.onClick.
        if (shotButton != null) {
            shotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CameraActivity_.this.onClick(view);
                }
            });
        }
        ImageView backButton = this.backButton;
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CameraActivity_.this.onClick(view);
                }
            });
        }
        View helpButton = this.helpButton;
        if (helpButton != null) {
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CameraActivity_.this.onClick(view);
                }
            });
        }
        // initCamera runs last because it uses the views assigned above.
        this.initCamera();
    }

    /**
     * Чтение переданных данных из интента
     */
    public final void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Keys must match those written by putFilePath and putDocType; a missing docType keeps
            // the default 1.
            if (extras_.containsKey("filePath")) {
                this.filePath = extras_.getString("filePath");
            }
            if (extras_.containsKey("docType")) {
                this.docType = extras_.getInt("docType");
            }
        }
    }

    public static class CameraActivityIntentBuilder extends xj3<CameraActivity_.CameraActivityIntentBuilder> {

        public Fragment fragment;

        /**
         * положить путь к файлу
         */
        public CameraActivity_.CameraActivityIntentBuilder putFilePath(String filePath) {
            super.d("filePath", filePath);
            return this;
        }

        /**
         * положить тип распознаваемого документа
         */
        public CameraActivity_.CameraActivityIntentBuilder putDocType(int docType) {
            super.a("docType", docType);
            return this;
        }

        public CameraActivityIntentBuilder(Context context) {
            super(context, CameraActivity_.class);
        }

        @Override
        public bk3 h(int requestCode) {
            // When a fragment is set, the fragment starts the screen, so the result is delivered
            // to it.
            if (fragment != null) {
                fragment.startActivityForResult(b, requestCode);
            } else {
                if (a instanceof Activity) {
                    Activity activity = (Activity) a;
                    b7.u(activity, b, requestCode, c);
                } else {
                    // Without an Activity the screen starts without a request code, so no result
                    // comes back.
                    a.startActivity(b);
                }
            }
            return new bk3(a);
        }

    }
}
