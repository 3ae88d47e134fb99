package com.dralavik.drd.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.helper.FontHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A two-state pill switch. The background color and the visible label follow position, and a tap
 * toggles between the ends.
 */
public class ModeSwitchView extends View {

    /**
     * Called only through setPosition with animate true, which includes every tap.
     */
    public interface OnStateChangeListener {
        void onThumbPositionChanged(@ThumbPosition int newPosition);
    }

    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;

    private Drawable thumbDrawable;

    private float backgroundRadius;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Rect backgroundPadding = new Rect();
    private RectF backgroundRect = new RectF();

    float leftTextX;
    float rightTextX;

    private String leftText;
    private String rightText;

    float textY;

    private int leftColor;
    private int rightColor;

    private OnStateChangeListener onStateChangeListener;

    private @ThumbPosition int position;

    /**
     * Left edge of the thumb in pixels, kept within [minX, maxX] once the view has a size.
     */
    private float mPosX;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    private float minX;
    private float maxX;

    public ModeSwitchView(Context context) {
        super(context);
        initialize(context);
    }

    public ModeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ModeSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        rightColor = ContextCompat.getColor(context, R.color.colorPrimary);
        leftColor = ContextCompat.getColor(context, R.color.colorOrange);

        backgroundRadius = context.getResources().getDimensionPixelOffset(R.dimen.d1_sixth);
        thumbDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_switch_thmub, getContext().getTheme());

        backgroundPadding.left = backgroundPadding.right = context.getResources().getDimensionPixelOffset(R.dimen.d0_third);
        backgroundPadding.top = backgroundPadding.bottom = context.getResources().getDimensionPixelOffset(R.dimen.d0_third);

        backgroundPaint = new Paint();

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.s1_sixth));

        // Layout preview uses fixed labels and the default typeface instead of string resources
        // and FontHelper.
        if (!isInEditMode()) {
            if (FontHelper.FONT_OPEN_SANS_SEMIBOLD == null) FontHelper.initialize(context);
            textPaint.setTypeface(FontHelper.FONT_OPEN_SANS_SEMIBOLD.getNormal());
            leftText = context.getString(R.string.mode_selection_cta_ped).toUpperCase();
            rightText = context.getString(R.string.mode_selection_cta_driver).toUpperCase();
        } else {
            leftText = "Left Position";
            rightText = "right Position";
        }

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        position = POSITION_LEFT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measure spec is ignored. The size is the thumb plus padding, for example a 48px
        // thumb with 8px padding gives 64px height.
        int width = Math.max(getMinimumWidth(), thumbDrawable.getIntrinsicWidth());
        width += backgroundPadding.left + backgroundPadding.right;

        int height = thumbDrawable.getIntrinsicHeight();
        height += backgroundPadding.top + backgroundPadding.bottom;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        minX = backgroundPadding.left;
        maxX = w - backgroundPadding.right - thumbDrawable.getIntrinsicWidth();
        // Before the first layout minX and maxX are both 0, so the thumb is re-placed here from
        // the stored position.
        mPosX = position == POSITION_LEFT ? minX : maxX;

        backgroundRect.bottom = h;
        backgroundRect.right = w;

        // Must run after the size is known, because the thumb bounds depend on getHeight().
        updateThumbPosition();

        // Centers the text box vertically, then shifts by ascent to get the baseline. For example,
        // h 64, ascent -20 and descent 5 give 39.5.
        textY = (h - (-textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent)) / 2
                - textPaint.getFontMetrics().ascent;
        // The left label is centered in the span right of a left-resting thumb. The right label is
        // centered in the span left of a right-resting thumb.
        leftTextX = ((maxX - textPaint.measureText(leftText)) / 2) + thumbDrawable.getIntrinsicWidth();
        rightTextX = (maxX - textPaint.measureText(rightText)) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position == POSITION_LEFT) {
            backgroundPaint.setColor(leftColor);
        } else {
            backgroundPaint.setColor(rightColor);
        }

        canvas.drawRoundRect(backgroundRect, backgroundRadius, backgroundRadius, backgroundPaint);

        // Exact float comparison works only because mPosX is assigned minX or maxX directly. No
        // label is drawn between the ends.
        if (mPosX == minX) {
            canvas.drawText(leftText, leftTextX, textY, textPaint);
        } else if (mPosX == maxX) {
            canvas.drawText(rightText, rightTextX, textY, textPaint);
        }

        thumbDrawable.draw(canvas);
    }

    /**
     * Returns the thumb to the end that matches the current logical position.
     */
    private void onDraggingCancelled() {
        mPosX = position == POSITION_LEFT ? minX : maxX;
        updateThumbPosition();
    }

    private void onDraggingReleased() {
        // thumb rests at either end
        if (mPosX == minX || mPosX == maxX) {
            updatePositionInternal(mPosX == minX ? POSITION_LEFT : POSITION_RIGHT);
        }
        // switch to nearest state
        else {
            float toRight = maxX - mPosX;
            float toLeft = mPosX - minX;
            if (toRight < toLeft) {
                updatePositionInternal(POSITION_RIGHT);
                mPosX = maxX;
            } else if (toRight > toLeft) {
                updatePositionInternal(POSITION_LEFT);
                mPosX = minX;
            } else {
                // keep the state when toLeft == toRight
                mPosX = position == POSITION_LEFT ? minX : maxX;
            }
            updateThumbPosition();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Passing animate=true notifies the listener of user toggles. super still runs so click
        // and focus handling happen.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // we only expect single touch tapping event
            setPosition(position == POSITION_LEFT ? POSITION_RIGHT : POSITION_LEFT, true);
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Set thumb position.
     * @param position {@link #POSITION_LEFT} or {@link #POSITION_RIGHT}
     */
    public void setPosition(@ThumbPosition int position) {
        // Programmatic changes do not notify the listener.
        setPosition(position, false);
    }

    /**
     * Set thumb position.
     * @param position {@link #POSITION_LEFT} or {@link #POSITION_RIGHT}
     * @param animate whether the state change listener is notified.
     */
    public void setPosition(@ThumbPosition int position, boolean animate) {
        mPosX = position == POSITION_LEFT ? minX : maxX;
        updatePositionInternal(position, animate);
        updateThumbPosition();
        invalidate();
    }

    private void updatePositionInternal(@ThumbPosition int position, boolean animate) {
        this.position = position;

        // The listener fires even when the position did not change.
        if (onStateChangeListener != null && animate) {
            onStateChangeListener.onThumbPositionChanged(position);
        }
    }

    /**
     * Moves the thumb by dx pixels. This only updates bounds and does not invalidate.
     */
    private void updatePositionInternal(float dx) {
        mPosX += dx;
        // keep the thumb within the track
        if (mPosX > maxX) {
            mPosX = maxX;
        } else if (mPosX < minX) {
            mPosX = minX;
        }
        updateThumbPosition();
    }

    private void updateThumbPosition() {
        // Vertically centers the thumb. Before layout getHeight() is 0, so top is negative.
        int top = (getHeight() - thumbDrawable.getIntrinsicHeight()) / 2;
        thumbDrawable.setBounds((int) mPosX, top, (int) mPosX + thumbDrawable.getIntrinsicWidth(), top + thumbDrawable.getIntrinsicHeight());
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Source retention only: used for lint checks on int position arguments.
     */
    @IntDef({POSITION_LEFT, POSITION_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThumbPosition {}
}
