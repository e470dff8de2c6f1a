/*
 * Runs one speech recognition session inside the recognizer activity and shows its progress: a
 * wait screen, then a microphone with sound-level circles, then either the result or an error
 * screen. On resume it checks the record-audio permission and creates and starts a Recognizer, and
 * on pause it cancels it. The recognizer reports back through one listener, and each callback
 * first checks that it comes from the recognizer currently held in the recognizer field. The
 * fragment state methods switch the title, icon, circles, progress spinner and buttons between
 * phases. Partial text, when enabled, replaces the title area and scrolls to its last line.
 */
package ru.yandex.speechkit.gui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import o.ViewAnimator;
import o.ViewHelper;

import ru.yandex.speechkit.Error;
import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.RecognitionHypothesis;
import ru.yandex.speechkit.Recognizer;
import ru.yandex.speechkit.RecognizerListener;
import ru.yandex.speechkit.SpeechKit;
import ru.yandex.speechkit.gui.RecognizerActivity;
import ru.yandex.speechkit.gui.ResourceRegistery;
import ru.yandex.speechkit.gui.callback.DefaultRecognizerListener;
import ru.yandex.speechkit.gui.util.ConfigUtil;
import ru.yandex.speechkit.gui.util.Utils;
import ru.yandex.speechkit.gui.view.CirclesAnimationView;

public class SearchFragment extends BaseFragment {

    public static final String TAG = SearchFragment.class.getName();
    private CirclesAnimationView circles;
    /**
     * The running session, or null when none is active; it is set in createAndStartRecognizer and
     * cleared on cancel, on error and on final results, so listener callbacks can tell current
     * events from stale ones.
     */
    private Recognizer recognizer;
    private ImageView image;
    private ImageView progress;
    //kept to restore the container height when the view is recreated
    private int currentTitleHeight = -1;
    /**
     * Read from ConfigUtil in onCreate; when false, partial hypotheses are never shown and the
     * done state shows an analyzing title with the spinner instead.
     */
    private boolean mShowPartialResult = true;

    private RelativeLayout mPartialResultContainer;
    private TextView mPartialResult;
    final int LETTERS_ANIMATION_DURATION = 250;
    final Handler mHandler = new Handler();
    int mLetterRedrawDelay;
    int mDisplayedLettersCount;
    String mTextToAnimate;
    /**
     * Read from ConfigUtil in onCreate; when false, the first hypothesis is returned even if the
     * recognizer produced several.
     */
    private boolean mShowResultsList = true;
    /**
     * Only used to match the permission result for the record-audio request in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 0xff;

    @Override
    protected View getFragmentLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.get("layout", "ysk_fragment_search"), container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowPartialResult = ConfigUtil.showPartialResults;
        mShowResultsList = ConfigUtil.showResultsList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mPartialResultContainer = (RelativeLayout) v.findViewById(R.get("id", "fragment_partial_result_container"));
        mPartialResult = (TextView) v.findViewById(R.get("id", "fragment_partial_result_title"));
        // A ScrollingMovementMethod lets the partial text view be scrolled by code in
        // setPartialResultText when the text is taller than the view.
        mPartialResult.setMovementMethod(new ScrollingMovementMethod());
        if (currentTitleHeight != -1) {
            setPartialResultContainerHeight(currentTitleHeight);
        }

        return v;

    }

    @Override
    protected String getTitle() {
        ResourceRegistery reg = ResourceRegistery.getInstance();
        return getString(reg.get("string", "ysk_gui_speak"));
    }

    @Override
    protected String getMainButtonTitle() {
        ResourceRegistery reg = ResourceRegistery.getInstance();
        return getString(reg.get("string", "ysk_gui_ready"));
    }

    @Override
    protected void onMainButtonClick() {
        // Finishing only stops capturing audio; the outcome still arrives later through
        // onRecordingDone and onRecognitionDone or onError. With no active recognizer the click
        // does nothing.
        if (recognizer != null) {
            recognizer.finishRecording();
        }
    }

    @Override
    protected View getContent(ViewGroup container, LayoutInflater inflate) {
        ResourceRegistery reg = ResourceRegistery.getInstance();
        View content = inflate.inflate(reg.get("layout", "ysk_layout_search_content"), null);
        circles = (CirclesAnimationView) content.findViewById(reg.get("id", "speech_titles"));

        image = (ImageView) content.findViewById(reg.get("id", "speech_mic_back"));
        // Tapping the microphone image has the same effect as the main button.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchFragment.this.onMainButtonClick();
            }
        });

        progress = (ImageView) content.findViewById(reg.get("id", "speech_progress"));
        progress.setBackgroundDrawable(createProgressBackground());
        progress.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The content starts in the waiting state; the listener switches it to the recording view
        // once onRecordingBegin arrives.
        onRecordingStartingState();

        // The content is made fully transparent and then animated to alpha 1, so it fades in each
        // time it is built.
        ViewHelper.setAlpha(content, 0);
        ViewAnimator alpha = Utils.getAlphaAnimator(content, 1);
        alpha.start();
        return content;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission, the recognizer is started from onRequestPermissionsResult
        // instead of here.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_PERMISSION_CODE);
        } else {
            createAndStartRecognizer();
        }
    }

    @Override
    public void onPause() {
        // Cancelling on pause means a session never outlives the visible fragment; the next
        // onResume starts a fresh recognizer.
        cancel();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE: {
                // Only a single granted result counts as success; an empty array or a denial ends
                // the activity with an error.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createAndStartRecognizer();
                } else {
                    ((RecognizerActivity) getActivity()).finishWithError(new Error(4,
                            "Record audio permission were not granted."));
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void cancel() {
        ConfigUtil.debugLog(TAG, "cancel");
        if (recognizer != null) {
            recognizer.cancel();
            // Clearing the field right after cancel makes any late callbacks from the cancelled
            // recognizer fail the identity check in the listener and be ignored.
            recognizer = null;
        }
    }

    private void createAndStartRecognizer() {
        // The null guard keeps a second recognizer from being created while one is still held.
        if (recognizer == null) {
            RecognizerActivity activity = (RecognizerActivity) getActivity();
            recognizer = Recognizer.create(
                    ConfigUtil.getLanguage(activity),
                    activity.getModel(),
                    recognizerListener);
            recognizer.start();
        }
    }

    /**
     * Every callback that changes state compares its recognizer argument with the held one and
     * returns early on a mismatch, so only the current session can drive the UI.
     */
    private RecognizerListener recognizerListener = new DefaultRecognizerListener() {

        @Override
        public void onRecordingBegin(Recognizer recognizer) {
            ConfigUtil.debugLog(TAG, "onRecordingBegin");
            // Unlike the other callbacks, this mismatch is logged as an error through Log.e rather
            // than the debug log.
            if (SearchFragment.this.recognizer != recognizer) {
                Log.e(TAG, "onRecordingBegin: callback from wrong recognizer");
                return;
            }
            final ResourceRegistery reg = ResourceRegistery.getInstance();
            setTitle(getString(reg.get("string", "ysk_gui_speak")));
            setIconVisibility(true);
            setCirclesVisibility(true);
            setProgressBarVisibility(false);
            showMainButton(); // show ready button
            showLangButton(); // show choose language button
        }

        @Override
        public void onRecordingDone(Recognizer recognizer) {
            ConfigUtil.debugLog(TAG, "onRecordingDone");
            if (SearchFragment.this.recognizer != recognizer) {
                ConfigUtil.debugLog(TAG, "onRecordingDone: callback from wrong recognizer");
                return;
            }
            // Recording is over but recognition is not, so the UI switches to the done state while
            // results are awaited.
            onRecordingDoneState();
        }

        @Override
        public void onPowerUpdated(Recognizer recognizer, float power) {
            if (SearchFragment.this.recognizer != recognizer) {
                ConfigUtil.debugLog(TAG, "onPowerUpdated: callback from wrong recognizer");
                return;
            }
            final ResourceRegistery reg = ResourceRegistery.getInstance();
            // Power is clamped to the range 0 to 1, for example 1.7 becomes 1 and -0.2 becomes 0,
            // before it is offered to the circles view as a new circle level.
            float level = Math.max(Math.min(power, 1), 0);
            if (level >= -1) {
                circles.hasNoSound(false);
                image.setImageResource(reg.get("drawable", "ysk_ic_mic"));
                setTitle(getString(reg.get("string", "ysk_gui_speak")));
                // A circle is added only when the circles view accepts the level.
                if (circles.canBeAdded(level)) {
                    circles.addCircle(level);
                }
            }
        }

        @Override
        public void onError(Recognizer recognizer, Error error) {
            ConfigUtil.debugLog(TAG, "on recognition error: " + error.getString());
            if (SearchFragment.this.recognizer != recognizer) {
                ConfigUtil.debugLog(TAG, "onError: callback from wrong recognizer");
                return;
            }
            // The session is over after an error, so the reference is dropped before any screen
            // change.
            SearchFragment.this.recognizer = null;
            RecognizerActivity activity = (RecognizerActivity) getActivity();
            // The fragment may already be detached when the callback arrives; in that case nothing
            // is shown.
            if (activity == null) {
                return;
            }
            // Two error codes are handled here and all others go to the error fragment.
            switch (error.getCode()) {
                case 9:
                    activity.onCancel(false);
                    break;
                case 15:
                    // The language screen is only useful if the model has at least one supported
                    // language; with none, the activity finishes with an error naming the model.
                    if (SpeechKit.getInstance().getSupportedLanguages(activity.getModel()).isEmpty()) {
                        activity.finishWithError(new Error(15,
                                "There is no languages for model " + activity.getModel()));
                    } else {
                        showLanguageScreen();
                    }
                    break;
                default:
                    showErrorFragment(error);
            }
        }

        @Override
        public void onRecognitionDone(Recognizer recognizer, Recognition results) {
            ConfigUtil.debugLog(TAG, "onRecognitionDone: " + results.toString());
            if (SearchFragment.this.recognizer != recognizer) {
                ConfigUtil.debugLog(TAG, "onRecognitionDone: callback from wrong recognizer");
                return;
            }
            // Clearing the field ends the session, so onPause will not cancel a recognizer that
            // has already delivered its result.
            SearchFragment.this.recognizer = null;
            ResourceRegistery reg = ResourceRegistery.getInstance();
            RecognitionHypothesis[] hypotheses = results.getHypotheses();
            // No hypotheses leads to a repeat screen, a single one or a disabled list returns the
            // first normalized text at once, and otherwise the user picks from a list.
            if (hypotheses.length == 0) {
                String text = getString(reg.get("string", "ysk_gui_no_match"));
                switchFragment(ErrorFragment.newInstance(text, "ysk_ic_repeat", null), false, ErrorFragment.TAG);
            } else if (hypotheses.length == 1 || !mShowResultsList) {
                ((RecognizerActivity) getActivity()).finishWithResult(hypotheses[0].getNormalized());
            } else {
                ArrayList<String> texts = new ArrayList<>();
                for (RecognitionHypothesis h : hypotheses) {
                    // Hypotheses with negative confidence are left out of the list; for
                    // confidences 0.8, -1 and 0.3 only the first and third are shown.
                    if (h.getConfidence() >= 0) {
                        texts.add(h.getNormalized());
                    }
                }
                switchFragment(ResultFragment.newInstance(texts), true);
            }
        }

        @Override
        public void onPartialResults(Recognizer recognizer, Recognition results, boolean endOfUtterance) {
            // This callback performs no recognizer identity check, unlike the others.
            if (mShowPartialResult) {
                setPartialResult(results.getBestResultText());
            }
        }
    };

    private ViewAnimator createRotateAnimator(final View v) {
        // The rotation runs from the view's current angle to that angle plus 360, so each repeat
        // is one full turn regardless of where a previous animation stopped.
        final float startPosition = ViewHelper.getRotation(v);
        ViewAnimator animator = ViewAnimator.ofFloat(v, "rotation",
                startPosition + 360);
        // repeat forever
        animator.setRepeatCount(-1);
        // With a linear interpolator and 1000 ms per turn, the spinner rotates at a constant one
        // turn per second.
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private Drawable createProgressBackground() {
        final ResourceRegistery reg = ResourceRegistery.getInstance();
        // ArcShape takes a start angle and a sweep in degrees, so this draws an arc covering 175
        // degrees starting at 0.
        ShapeDrawable arc = new ShapeDrawable(new ArcShape(0, 175));
        arc.getPaint().setColor(Color.parseColor("#fbd75c"));
        int iconPadding = getResources().getDimensionPixelSize(reg.get("dimen", "ysk_default_circle_thin"));
        // The padding insets the arc by the thin circle dimension on every side.
        arc.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(Color.WHITE);

        // Layers draw in array order, so the white oval is painted over the arc and, being
        // unpadded, fills the full bounds.
        return new LayerDrawable(new Drawable[]{arc, oval});
    }

    private void setPartialResult(String partialResult) {
        // A null or empty string hides the partial container and brings the regular title back;
        // any text swaps the two containers.
        if (partialResult != null && partialResult.length() >= 1) {
            if (mShowPartialResult) {
                setPartialResultText(partialResult);
            }
            mPartialResultContainer.setVisibility(View.VISIBLE);
            // The title is made INVISIBLE rather than GONE so it keeps its space in the layout.
            mTitleContainer.setVisibility(View.INVISIBLE);
        } else {
            mPartialResultContainer.setVisibility(View.INVISIBLE);
            mTitleContainer.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings("deprecation")
    private void setPartialResultText(String text) {
        // Scrolling is posted because the text layout and line count are only up to date after the
        // view has laid out the new text.
        mPartialResult.setText(text);
        //need to custom scroll text
        mPartialResult.post(new Runnable() {
            @Override
            public void run() {
                if (mPartialResult != null) {
                    final Layout layout = mPartialResult.getLayout();
                    if (layout != null) {
                        // Scroll delta is the bottom of the last line minus the view height, so
                        // the last line stays visible: with text 300 px tall in a 200 px view, the
                        // view scrolls to 100; when the text fits, it returns to 0.
                        int scrollDelta = layout.getLineTop(mPartialResult.getLineCount())
                                - mPartialResult.getHeight();
                        if (scrollDelta > 0)
                            mPartialResult.scrollTo(0, scrollDelta);
                        else
                            mPartialResult.scrollTo(0, 0);
                    }
                }
            }
        });

    }

    private static int findCommonStringsPart(String stringA, String stringB) {
        int commonPart = 0;
        int minLength = Math.min(stringA.length(), stringB.length());
        for (int i = 0; i < minLength; i++) {
            if (stringA.charAt(i) != stringB.charAt(i)) {
                commonPart = i;
                break;
            }
            commonPart = minLength;
        }
        return commonPart;
    }

    private void setPartialResultTextAnimated(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, mTextToAnimate)) {
            return;
        }

        mHandler.removeCallbacks(setPartialResultLetter);
        final int displayedStringLength;
        if (!TextUtils.isEmpty(mTextToAnimate)) {
            displayedStringLength = findCommonStringsPart(mTextToAnimate, text);
        } else {
            displayedStringLength = 0;
        }
        mDisplayedLettersCount = displayedStringLength;
        mTextToAnimate = text;
        final int lettersToAdd = mTextToAnimate.length() - displayedStringLength;
        if (lettersToAdd > 0) {
            mLetterRedrawDelay = LETTERS_ANIMATION_DURATION / lettersToAdd;
            mHandler.postDelayed(setPartialResultLetter, 0);
        } else {
            setPartialResultText(mTextToAnimate);
        }
    }

    private final Runnable setPartialResultLetter = new Runnable() {
        @Override
        public void run() {
            setPartialResultText(
                    mTextToAnimate.substring(0, mDisplayedLettersCount++));
            if (mDisplayedLettersCount <= mTextToAnimate.length()) {
                mHandler.postDelayed(setPartialResultLetter, mLetterRedrawDelay);
            }
        }
    };

    /**
     * The waiting state shows only the spinner and a please-wait title until recording begins.
     */
    private void onRecordingStartingState() {
        ResourceRegistery reg = ResourceRegistery.getInstance();
        setTitle(getString(reg.get("string", "ysk_gui_please_wait")));
        setIconVisibility(false);
        setCirclesVisibility(false);
        setProgressBarVisibility(true);
        hideMainButton();
        // don't hide choose language button
    }

    private void onRecordingInProgressState() {
        ResourceRegistery reg = ResourceRegistery.getInstance();
        setTitle(getString(reg.get("string", "ysk_gui_speak")));
        setIconVisibility(true);
        setCirclesVisibility(false);
        setProgressBarVisibility(false);
        showMainButton(); // show ready button
        showLangButton(); // show choose language button
    }

    private void onRecordingDoneState() {
        ResourceRegistery reg = ResourceRegistery.getInstance();
        // When partial results are enabled, the partial text stays on screen instead of the
        // analyzing title and spinner.
        if (!mShowPartialResult) {
            setTitle(getString(reg.get("string", "ysk_gui_analyzing")));
            setPartialResult(null);
            setProgressBarVisibility(true);
        }
        // The icon, circles and main button are hidden either way, so the user cannot stop
        // recording a second time.
        setIconVisibility(false);
        setCirclesVisibility(false);
        hideMainButton();
        // don't hide choose language button
    }

    // NOTE: helper methods

    private void setCirclesVisibility(boolean isVisible) {
        final ResourceRegistery reg = ResourceRegistery.getInstance();
        // The minimum radius is half the icon size dimension, which is the radius of a circle of
        // that size.
        if (isVisible) {
            circles.setVisibility(View.VISIBLE);
            circles.setMinRadius(getResources().getDimension(
                    reg.get("dimen", "ysk_default_icon_size")) / 2);
        } else {
            circles.setVisibility(View.INVISIBLE);
        }
        // Playing follows visibility, so the circles animation stops whenever the view is hidden.
        circles.setPlaying(isVisible);
    }

    /**
     * Null checks let this run before getContent has looked up the image view.
     */
    private void setIconVisibility(boolean isVisible) {
        if (image != null) {
            if (isVisible) {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setProgressBarVisibility(boolean isVisible) {
        if (progress != null) {
            if (isVisible) {
                progress.setVisibility(View.VISIBLE);
                // Each call with true starts a new endless rotation from the spinner's current
                // angle; hiding only changes visibility.
                ViewAnimator r = createRotateAnimator(progress);
                r.start();
            } else {
                progress.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void updateTitleContainer(int currentTitleHeight) {
        // The height is stored so onCreateView can apply it again when the view is recreated.
        this.currentTitleHeight = currentTitleHeight;
        super.updateTitleContainer(currentTitleHeight);
        // The container is null before onCreateView, in which case only the stored height is kept.
        if (mPartialResultContainer != null) {
            setPartialResultContainerHeight(currentTitleHeight);
        }
    }

    private void setPartialResultContainerHeight(int currentTitleHeight) {
        int oneButtonHeight = getResources().getDimensionPixelSize(R.get("dimen", "ysk_bar_height"));
        // The partial container covers the title area plus one bar height; for a 120 px title and
        // a 56 px bar it is 176 px tall.
        int resultViewHeight = currentTitleHeight + oneButtonHeight;
        // The cast assumes the container sits inside a RelativeLayout; with another parent type it
        // throws ClassCastException.
        ViewGroup.LayoutParams lp = mPartialResultContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) lp).height = resultViewHeight;
        // Setting both the layout height and the minimum height, then requesting layout, makes the
        // new size take effect on the next layout pass.
        mPartialResultContainer.setMinimumHeight(resultViewHeight);
        mPartialResultContainer.requestLayout();
    }
}
