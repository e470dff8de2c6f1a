/*
 * Shows the languages as a horizontal strip of icon-and-title items that the user can drag, fling
 * or tap, and moves an inner container along X so the chosen item sits in the middle. setLanguages
 * builds one item per language. After the next layout, onConfigurationChanged computes
 * containerOffsets, the container X that centers each item, and scrolling, snapping and animation
 * all read that list, so they need it to exist first. Gestures and clicks set currentPosition and
 * start a linear animation. Each animation frame moves the container and calls updateItemsView,
 * which scales and highlights items by their distance from center. A tap on the already centered
 * item goes to the listener given to initialize.
 */
package ru.yandex.speechkit.gui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import o.PropertyAnimator;
import o.FloatProperty;
import common.ViewUtils;

import ru.yandex.speechkit.gui.ResourceRegistery;
import ru.yandex.speechkit.gui.SupportedLanguage;

public class LanguageView extends LinearLayout implements View.OnClickListener {
    private ResourceRegistery R;
    private static final String TAG = LanguageView.class.getSimpleName();
    /**
     * Divisor that caps how far one scroll event may move the strip: with an item width of 120 px,
     * one event moves it at most 6 px.
     */
    private final static float MAX_OFFSET = 20.f;

    private LinearLayout container;
    private List<SupportedLanguage> languages;

    /**
     * Connects the animator to animate(): each frame's value from 0 to 1 becomes the progress, and
     * get reports the last progress applied.
     */
    private FloatProperty<LanguageView> animateProperty = new FloatProperty<LanguageView>("animateProperty") {
        @Override
        public void setValue(LanguageView object, float value) {
            object.animate(value);
        }

        @Override
        public Float get(LanguageView object) {
            return object.animationProgress;
        }
    };

    private PropertyAnimator mCurrentAnimator;
    private float animationProgress = 0.f;

    private List<Float> containerOffsets;
    private int currentPosition;
    private OnClickListener onLanguageClickListener;
    private int disabledTextColor;
    /**
     * Pixels the title moves down when its item is fully centered; the shift shrinks toward 0 as
     * the item moves away.
     */
    private int textTranslation;
    private boolean isInit;
    private float itemWidth;

    private float startPosition;
    private float endPosition;

    float maxFlingVelocity;
    private boolean isFling;
    private boolean isScrolling;

    /**
     * onDown fixes one-step borders for the whole gesture, onScroll moves the container within
     * them, and onFling picks the item to settle on.
     */
    GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        private int currentPos;
        private int nextPos;
        private int prevPos;
        private boolean isFirstTouch;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // On the first scroll event, the border on the side opposite the drag is pulled in to
            // the current item, so one gesture moves the strip at most one item, and only in its
            // starting direction.
            if (isFirstTouch){
                if (distanceX >= 0f) {
                    nextPos = currentPos;
                } else {
                    prevPos = currentPos;
                }
                isFirstTouch = false;
            }
            // A positive distanceX means the finger moved left, so subtracting it moves the
            // container left toward higher indexes.
            distanceX = distanceX > 0 ? Math.min(itemWidth / MAX_OFFSET, distanceX) : Math.max(-itemWidth / MAX_OFFSET, distanceX);
            float newPosition = ViewUtils.getX(container) - distanceX;
            float leftBorder = containerOffsets.get(prevPos);
            float rightBorder = containerOffsets.get(nextPos);
            // Positions outside the borders are dropped rather than clamped, and the right border
            // itself is excluded.
            if (newPosition >= leftBorder && newPosition < rightBorder){
                ViewUtils.setX(container, newPosition);
                updateItemsView();
            }
            // Marks the gesture as a drag, so onInterceptTouchEvent can claim the release and keep
            // the items from taking it as a click.
            isScrolling = true;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A left fling (negative velocity) moves to the next higher index and a right fling to
            // the next lower one, but only if a neighbor is still open on that side; otherwise the
            // strip settles on the item nearest the current X.
            if (velocityX < 0 && currentPos < prevPos) {
                currentPosition = prevPos;
            } else if (velocityX > 0 && currentPos > nextPos) {
                currentPosition = nextPos;
            } else {
                currentPosition = getCurrentPositionByOffset();
            }
            isFling = true;
            scrollToCurrentPosition();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            currentPos = getCurrentPositionByOffset();
            // nextPos holds the lower-index neighbor, whose offset is larger, and prevPos the
            // higher one; at either end of the list each stays at currentPos.
            nextPos = currentPos > 0 ? currentPos - 1 : currentPos;
            prevPos = currentPos < languages.size() - 1 ? currentPos + 1 : currentPos;
            isScrolling = false;
            isFling = false;
            isFirstTouch = true;
            // Returning false leaves the down event unclaimed, so the items still receive it and
            // can be tapped.
            return false;
        }
    });

    public LanguageView(Context context) {
        super(context);
        init(context);
    }

    public LanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        R = ResourceRegistery.getInstance();

        // getDimension keeps the item width fractional for the offset math, while the title shift
        // is whole pixels.
        itemWidth = getResources().getDimension(R.get("dimen", "ysk_language_item_width"));
        textTranslation = getResources().getDimensionPixelSize(R.get("dimen", "ysk_language_item_text_margin_top"));
        disabledTextColor = Color.parseColor("#DDDDDD");
    }

    /**
     * Order matters: the list must be set before selectLanguage looks the language up, and the
     * offsets are computed only after the next layout pass.
     */
    public void initialize(List<SupportedLanguage> languages, SupportedLanguage selectedLanguage,
                           OnClickListener onLanguageClickListener, int width) {
        this.onLanguageClickListener = onLanguageClickListener;

        setLanguages(languages);
        selectLanguage(selectedLanguage);

        onConfigurationChanged(width);
    }

    public void setOnLanguageClickListener(OnClickListener onLanguageClickListener) {
        this.onLanguageClickListener = onLanguageClickListener;
    }

    /**
     * Does nothing while an animation runs, so a second request neither restarts nor redirects it;
     * the target is the offset of currentPosition at the moment the animation starts.
     */
    private void startAnimation(long duration) {
        if (!isAnimationRuning()) {
            startPosition = ViewUtils.getX(container);
            endPosition = containerOffsets.get(currentPosition);
            animationProgress = 0;
            mCurrentAnimator = PropertyAnimator.ofFloat(this, animateProperty, 0f, 1f);
            mCurrentAnimator.setDuration(duration);
            mCurrentAnimator.setInterpolator(new LinearInterpolator());
            mCurrentAnimator.start();
        }
    }

    private boolean isAnimationRuning() {
        return mCurrentAnimator != null && mCurrentAnimator.isRunning();
    }

    private void animate(float value) {
        animationProgress = value;
        // Linear from startPosition at 0 to endPosition at 1: start 300, end 60 and value 0.5 give
        // X 180.
        float translation = (startPosition - endPosition) * animationProgress;
        ViewUtils.setX(container, startPosition - translation);
        updateItemsView();
    }

    /**
     * Only items within one item width of the center are updated; farther ones keep whatever state
     * they last had.
     */
    private void updateItemsView() {
        float currentPos = ViewUtils.getX(container);
        int count = containerOffsets.size();
        for (int i = 0; i < count; i++) {
            float diff = Math.abs(containerOffsets.get(i) - currentPos);
            if (diff > itemWidth) continue;
            // With item width 120, an item 30 px from center gets factor 0.75, giving icon scale
            // 1.3 and title scale 1.15; it counts as selected because the factor is above 0.5.
            float scaleFactor = 1 - diff / itemWidth;
            setItemState((ViewHolder) container.getChildAt(i).getTag(), scaleFactor);
        }
    }

    private void setItemState(ViewHolder holder, float scaleFactor) {
        float translation = textTranslation * scaleFactor;
        float imageScale = 1.f + (1.4f - 1.f) * scaleFactor;
        float textScale = 1.f + (1.2f - 1.f) * scaleFactor;
        ViewUtils.setScaleX(holder.icon, imageScale);
        ViewUtils.setScaleY(holder.icon, imageScale);
        ViewUtils.setTranslationY(holder.title, translation);
        ViewUtils.setScaleX(holder.title, textScale);
        ViewUtils.setScaleY(holder.title, textScale);
        holder.setSelected(scaleFactor > 0.5f);
    }

    public void selectLanguage(SupportedLanguage language) {
        // null selects the first language; otherwise the position is the language's index in the
        // list passed to setLanguages.
        if (language == null) {
            currentPosition = 0;
        } else {
            currentPosition = languages.indexOf(language);
        }
    }

    public void onConfigurationChanged(final int witdh) {
        // Runs on the next global layout and unregisters itself on its first call, so the offsets
        // are computed once per call, after the view is laid out.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Centers the first item in the given width: width 720 with item width 120 gives a
                // first offset of 300.
                containerOffsets = getOffsets((witdh - itemWidth) / 2.f);
                ViewUtils.setX(container, containerOffsets.get(currentPosition));
            }
        });
    }

    private List<Float> getOffsets(float firstItemOffset) {
        List<Float> offsets = new ArrayList<Float>();
        offsets.add(firstItemOffset);
        for (int i = 1; i < languages.size(); i++) {
            // Each later item needs the container shifted left by one more item width, e.g. 300,
            // 180, 60 for three items of width 120.
            offsets.add(firstItemOffset - (i * itemWidth));
        }
        return offsets;
    }

    public void setLanguages(List<SupportedLanguage> languages) {
        this.removeAllViews();
        container = new LinearLayout(getContext());
        Resources resources = getResources();
        ResourceRegistery R = ResourceRegistery.getInstance();
        this.languages = languages;

        int containerHeight = resources.getDimensionPixelSize(R.get("dimen", "ysk_language_item_height"));
        int containerWidth = resources.getDimensionPixelSize(R.get("dimen", "ysk_language_item_width"));
        int id = 0;
        for (SupportedLanguage language : languages) {
            View item = View.inflate(getContext(), R.get("layout", "ysk_layout_language_item"), null);
            // Item ids are list indexes, and onClick uses them as positions.
            item.setId(id++);
            ViewHolder holder = new ViewHolder(item);
            // The listener and the holder tag sit on the inflated root, which is the view that
            // updateItemsView and onResume reach through getChildAt.
            holder.container.setOnClickListener(this);
            holder.container.setTag(holder);
            holder.icon.setImageResource(language.getDrawableRes(R));
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.title.setText(language.getTitleRes(R));
            // Every item starts in the unselected color, matching ViewHolder.isSelected starting
            // false.
            holder.title.setTextColor(disabledTextColor);
            container.addView(item);
            // The item has LinearLayout params only after addView, so it is sized here to exactly
            // one item.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
            params.height = containerHeight;
            params.width= containerWidth;
        }

        int padding = resources.getDimensionPixelSize(R.get("dimen", "ysk_language_container_height"));
        // The container is as wide as all items together, so none is squeezed.
        container.setLayoutParams(new LayoutParams(languages.size() * containerWidth, padding));
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
    }

    @Override
    public void onClick(View v) {
        if (isAnimationRuning()) return;
        int id = v.getId();
        // A tap on the centered item is forwarded. A tap on another item animates to it at 300 ms
        // per item passed, so two items away takes 600 ms.
        if (currentPosition == id) {
            onLanguageClickListener.onClick(v);
        } else {
            int oldPosition = currentPosition;
            currentPosition = id;
            startAnimation(Math.abs(currentPosition - oldPosition) * 300);
        }
    }

    public void onResume() {
        // Gives the selected item its full centered look once, because updateItemsView does not
        // run until the first scroll or animation.
        if (!isInit) {
            isInit = true;
            ViewHolder holder = (ViewHolder) container.getChildAt(currentPosition).getTag();
            setItemState(holder, 1.f);
        }
    }

    public SupportedLanguage getLanguage() {
        return languages.get(currentPosition);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims the gesture when the detector consumed the event (a scroll or fling) or when a
        // plain drag ends, so the items don't see the release as a click.
        return mGestureDetector.onTouchEvent(ev) || (!isFling && isScrolling && ev.getAction() == MotionEvent.ACTION_UP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAnimationRuning()) return false;
        // A release that the detector didn't handle as a fling snaps to the nearest item.
        if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            currentPosition = getCurrentPositionByOffset();
            scrollToCurrentPosition();
        }
        super.onTouchEvent(event);
        return true;
    }

    private void scrollToCurrentPosition() {
        float currentPosition = ViewUtils.getX(container);
        float newPosition = containerOffsets.get(this.currentPosition);
        // Duration is proportional to the remaining distance at 300 ms per item width: 60 px off
        // with item width 120 takes 150 ms.
        scrollToCurrentPosition(Math.abs(currentPosition - newPosition) / itemWidth);
    }

    private void scrollToCurrentPosition(float factor) {
        startAnimation((long) (300 * factor));
    }

    private int getCurrentPositionByOffset() {
        float currentOffset = ViewUtils.getX(container);
        for (int i = 0; i < containerOffsets.size(); i++) {
            // Each item owns a half-open window one item width wide, centered on its offset. With
            // offsets 300, 180, 60, X 200 gives index 1; an X outside every window gives 0.
            float position = containerOffsets.get(i) - itemWidth / 2.f;
            if (currentOffset >= position && currentOffset < position + itemWidth) {
                return i;
            }
        }
        return 0;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
        boolean isSelected;
        View container;

        ViewHolder(View container) {
            isSelected = false;
            icon = (ImageView) container.findViewById(R.get("id", "language_icon"));
            title = (TextView) container.findViewById(R.get("id", "language_title"));
            this.container = container;
        }

        public void setSelected(boolean isSelected) {
            // Views change only when the state flips, so repeated calls during a drag do no work.
            if (this.isSelected && !isSelected) {
                icon.setBackgroundResource(0);
                title.setTextColor(disabledTextColor);
            } else if (!this.isSelected && isSelected) {
                icon.setBackgroundResource(R.get("drawable", "ysk_selected_language_background"));
                title.setTextColor(Color.BLACK);
            }
            this.isSelected = isSelected;
        }
    }
}
