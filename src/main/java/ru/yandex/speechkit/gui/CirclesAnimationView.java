/*
 * Draws growing stroke circles around the view's center to show input volume. addCircle adds a
 * circle at minRadius with its own end radius scaled by volume. Each onDraw frame grows every
 * circle by ANIMATION_STEP, removes the circles that reach their end, draws the rest fading toward
 * transparent, and schedules the next frame. minRadius comes from setImage, and until its posted
 * task runs addCircle ignores input. playAnimation starts the frame loop and stopAnimation ends
 * it.
 */
package ru.yandex.speechkit.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class CirclesAnimationView extends ImageView {
    private boolean isPlaying = false;
    private boolean startPlaying = false;
    /**
     * These are parallel lists: index i in both describes one circle, so every add and remove must
     * touch both lists together.
     */
    private ArrayList<Float> maxRadiuses = new ArrayList<Float>();
    private ArrayList<Float> currentRadiuses = new ArrayList<Float>();
    private float minRadius;
    private float maxRadius;
    private final Paint circlePaint = new Paint();
    private long centerX;
    private long centerY;
    /**
     * With 4 px per frame and a 20 ms delay, circles grow about 200 px per second.
     */
    private static final float ANIMATION_STEP = 4;
    private static final long ANIMATION_DELAY = 20;
    private final int redStartColor;
    private final int greenStartColor;
    private final int blueStartColor;
    /**
     * A running mean in which each new raw volume weighs half, e.g. 0.2 and then 0.6 gives 0.4.
     * Silence (0) resets it.
     */
    private float average = 0.0f;
    public static final int CIRCLE_STROKE_WIDTH_DP = 2;
    public static final int MAX_CIRCLES = 6;
    public static final int CIRCLES_PADDING = 10;
    public static final int SLOW_DELTA_DIVIDER = 5;
    public static final int FAST_DELTA_DIVIDER = 6;


    public CirclesAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ResourceRegistery R = ResourceRegistery.getInstance();
        final int omniboxSpeechCirclesId = getResources().getColor(R.__("color", "bro_common_omnibox_speech_circles"));
        // Only the RGB parts of the color are kept. Alpha is computed per circle when drawing.
        redStartColor = Color.red(omniboxSpeechCirclesId);
        greenStartColor = Color.green(omniboxSpeechCirclesId);
        blueStartColor = Color.blue(omniboxSpeechCirclesId);
        circlePaint.setStrokeWidth(convertToPixels(getContext(), CIRCLE_STROKE_WIDTH_DP));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;

        // Half the smaller side, so circles stay inside the view, e.g. 300x200 gives 100.
        maxRadius = centerX < centerY ? centerX : centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first frame after playAnimation only switches state and requests another frame.
        // Drawing starts on the next one.
        if (startPlaying) {
            startPlaying = false;
            isPlaying = true;
            postInvalidate();
        } else if (isPlaying) {
            for (int i = 0; i < currentRadiuses.size(); i++) {
                float newRadius = currentRadiuses.get(i) + ANIMATION_STEP;
                if (newRadius >= maxRadiuses.get(i)) {
                    currentRadiuses.remove(i);
                    maxRadiuses.remove(i);
                    // Stepping i back after removal keeps the element that moved into slot i from
                    // being skipped.
                    i--;
                } else {
                    currentRadiuses.set(i, newRadius);
                }
            }
            drawCurrentState(canvas);
        }
    }

    private void drawCurrentState(Canvas canvas) {
        for (int i = 0; i < currentRadiuses.size(); i++) {
            Float radius = currentRadiuses.get(i);
            Float maxRadius = maxRadiuses.get(i);

            // Alpha is 255 at minRadius and falls linearly to 0 at the circle's own end radius.
            // The local maxRadius shadows the field. E.g. min 50, end 150, radius 100 gives
            // 50/100*255 = 127.
            int color = Color.argb(
                    (int)((maxRadius - radius) / (maxRadius - minRadius) * 255.0f),
                    redStartColor,
                    greenStartColor,
                    blueStartColor
            );

            circlePaint.setColor(color);
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
        }

        // Each drawn frame schedules the next one, so the loop lasts while isPlaying stays true.
        postInvalidateDelayed(ANIMATION_DELAY);
    }

    public void playAnimation() {
        startPlaying = true;
        postInvalidate();
    }

    /**
     * No redraw is requested here. The next onDraw draws nothing and schedules no further frame.
     */
    public void stopAnimation() {
        startPlaying = false;
        isPlaying = false;
    }

    public void addCircle(float volume) {
        // minRadius stays 0 until setImage's task has run, so volumes that come before it are
        // dropped.
        if (minRadius == 0) {
            return;
        }

        if (volume == 0) {
            average = 0;
        } else {
            average = (average + volume) / 2.0f;
            // A nonzero volume is raised by 0.5 and capped at 1, so 0.3 becomes 0.8. average was
            // already updated with the raw 0.3.
            volume = volume + 0.5f > 1 ? 1 : volume + 0.5f;
        }

        // E.g. minRadius 60, maxRadius 100 and volume 0.8 give 92.
        float newMaxRadius = minRadius + (maxRadius - minRadius) * volume;
        newMaxRadius = newMaxRadius > maxRadius ? maxRadius : newMaxRadius;

        // A new circle starts only once the last one has moved far enough from the inner radius
        float deltaStep = (maxRadius - minRadius) / (volume > average ? FAST_DELTA_DIVIDER : SLOW_DELTA_DIVIDER);
        // lastDelta is how far the newest circle has grown. With no circles the first one is
        // always added. When the boosted volume is above average, the divider 6 spaces circles
        // closer: a 40 px range gives 6.67 instead of 8.
        float lastDelta = (currentRadiuses.isEmpty() ? minRadius : currentRadiuses.get(currentRadiuses.size() - 1)) - minRadius;
        if (!currentRadiuses.isEmpty() && lastDelta < deltaStep) {
            return;
        }

        currentRadiuses.add(minRadius);
        maxRadiuses.add(newMaxRadius);

        // At most MAX_CIRCLES circles are kept, and the oldest is dropped first.
        if (currentRadiuses.size() > MAX_CIRCLES) {
            currentRadiuses.remove(0);
            maxRadiuses.remove(0);
        }
    }

    private float convertToPixels(Context context, int nDP)
    {
        // Converts dp to pixels with the display density, e.g. 2 dp at density 2 gives 4 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDP, context.getResources().getDisplayMetrics());
    }

    public void setImage(final View view) {
        // Posting to the view lets its measured size be read after layout. minRadius is the
        // half-diagonal plus padding, truncated: an 80x60 view gives x=50, y=40 and sqrt(4100),
        // which is 64.
        view.post(new Runnable() {
            public void run() {
                long x = view.getMeasuredWidth() / 2;
                long y = view.getMeasuredHeight() / 2;

                x += CIRCLES_PADDING;
                y += CIRCLES_PADDING;

                minRadius = (long)Math.sqrt(x * x + y * y);
            }
        });
    }
}
