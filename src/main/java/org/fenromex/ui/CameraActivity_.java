/*
 * Concrete camera activity that connects CameraActivity to its layout and intent extras through
 * the AndroidAnnotations view-change notifier. onCreate reads filePath and docType from the
 * intent. setContentView then fires onViewChanged, which binds the view fields, routes shot, back
 * and help clicks to onClick, and calls initCamera, so the camera exists before onStart starts it.
 * The nested builder puts both extras into the launch intent and starts the activity for a result.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.fenromex.R;

/**
 * Класс экрана с камерой
 */
public final class CameraActivity_ extends CameraActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-activity notifier; every setContentView override fires it, which re-runs onViewChanged.
     */
    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for launching this screen with its filePath and docType extras.
     */
    public static CameraActivityIntentBuilder createIntentBuilder(Context context) {
        return new CameraActivityIntentBuilder(context);
    }

    /**
     * Метод при создании активити. Используется для инициализации
     * @param savedInstanceState состояние активити
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while restoreState registers the listener and
        // super.onCreate runs, and the previous notifier is put back afterwards. Registration
        // therefore lands in this activity's own notifier.
        OnViewChangedNotifier last = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(last);
        // Must come after registration, because it triggers onViewChanged, which binds the views
        // and builds the camera.
        this.setContentView(R.layout.activity_camera);
    }

    /**
     * Обновление статуса объекта
     */
    public final void restoreState(Bundle state) {
        // Registers with whichever notifier is currently installed, so it is only correct while
        // onCreate has swapped this instance's notifier in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.readIntentExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // View lookup used by onViewChanged through HasViews.
        return findViewById(id);
    }

    /**
     * Регистрация для обновления
     */
    @Override
    public void setContentView(int layoutResID) {
        // Each content change re-runs onViewChanged, which calls initCamera again and builds a new
        // camera object.
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Регистрация для обновления
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Регистрация для обновления
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Обновление полей
     */
    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extras; keys it lacks keep their previous values.
        super.setIntent(newIntent);
        this.readIntentExtras();
    }

    /**
     * Обновление полей
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave the matching field null; click listeners are attached
        // only to buttons that were found.
        previewImage = hasViews.internalFindViewById(R.id.ivPhotoPreview);
        cameraView = hasViews.internalFindViewById(R.id.cameraView);
        shotButton = hasViews.internalFindViewById(R.id.ivShot);
        backButton = hasViews.internalFindViewById(R.id.ivBack);
        cameraFrame = hasViews.internalFindViewById(R.id.frameCamera);
        helpButton = hasViews.internalFindViewById(R.id.ivHelp);
        finderView = hasViews.internalFindViewById(R.id.finderView);
        shotOverlay = hasViews.internalFindViewById(R.id.viewShot);
        ImageView shotButton = this.shotButton;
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
        // Called last, because initCamera uses the views bound above.
        this.initCamera();
    }

    /**
     * Чтение переданных данных из интента
     */
    public final void readIntentExtras() {
        // With no extras, filePath stays null and docType keeps its default of 1.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("filePath")) {
                this.filePath = extras_.getString("filePath");
            }
            if (extras_.containsKey("docType")) {
                this.docType = extras_.getInt("docType");
            }
        }
    }

    /**
     * Intent builder for this activity; putFilePath and putDocType add the extras read by
     * readIntentExtras.
     */
    public static class CameraActivityIntentBuilder extends ActivityIntentBuilder<CameraActivity_.CameraActivityIntentBuilder> {

        public Fragment fragment;

        /**
         * положить путь к файлу
         */
        public CameraActivity_.CameraActivityIntentBuilder putFilePath(String filePath) {
            super.extra("filePath", filePath);
            return this;
        }

        /**
         * положить тип распознаваемого документа
         */
        public CameraActivity_.CameraActivityIntentBuilder putDocType(int docType) {
            super.extra("docType", docType);
            return this;
        }

        public CameraActivityIntentBuilder(Context context) {
            super(context, CameraActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A set fragment receives the result; otherwise an Activity context starts for a
            // result with the last options, and any other context uses plain startActivity, which
            // delivers no result.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned for chaining after the start call.
            return new PostActivityStarter(context);
        }

    }
}
