/*
 * Draws a vertical column of numbered big circles joined by rows of small dots, counting down from
 * bigCircles at the top to 1 at the bottom, and colors each one by how far progress has reached.
 * Colors, text size and radii come from XML attributes read once at construction. setBigCircles
 * and setProgressSteps store counts and call invalidate, and onDraw recomputes every position from
 * the view's current width and height. With no circles nothing is drawn, and a single circle is
 * centered in the view instead of laid out in a column.
 */
package com.dralavik.drd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;

public class AwardProgressView extends View {
    /**
     * Colors, text size and radii are filled by extractViewAttrs; the one-argument constructor
     * does not call it, so there they keep Java's zero default.
     */
    int defaultColor;
    int checkedColor;
    int onProgressColor;
    int smallCircleColor;
    int textDefaultColor;
    int textCheckedColor;
    int textOnProgressColor;
    int textSize;
    int bigCircleRadius;
    int smallCircleRadius;

    /**
     * Number of numbered circles; 0 makes onDraw return without drawing.
     */
    int bigCircles;
    /**
     * How many circles, counted from the bottom, are reached; onDraw turns it into the mark index.
     */
    int progressSteps;

    public AwardProgressView(Context context) {
        super(context);
    }

    public AwardProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        extractViewAttrs(attrs);
    }

    public AwardProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        extractViewAttrs(attrs);
    }

    private void extractViewAttrs(AttributeSet attributeSet) {
        TypedArray a =
                getContext().obtainStyledAttributes(attributeSet, R.styleable.AwardProgressView);

        defaultColor = a.getColor(R.styleable.AwardProgressView_defaultColor, Color.WHITE);
        checkedColor = a.getColor(R.styleable.AwardProgressView_checkedColor, Color.GREEN);
        onProgressColor = a.getColor(R.styleable.AwardProgressView_onProgressColor, Color.BLUE);
        smallCircleColor = a.getColor(R.styleable.AwardProgressView_smallCircleColor, Color.GRAY);
        textDefaultColor = a.getColor(R.styleable.AwardProgressView_textDefaultColor, Color.BLACK);
        textCheckedColor = a.getColor(R.styleable.AwardProgressView_textCheckedColor, Color.BLUE);
        textOnProgressColor =
                a.getColor(R.styleable.AwardProgressView_textOnProgressColor, Color.GREEN);

        // The defaults are raw pixels, not dp, because getDimensionPixelOffset returns the default
        // unchanged when the attribute is absent.
        textSize = a.getDimensionPixelOffset(R.styleable.AwardProgressView_textSize, 80);
        bigCircleRadius = a.getDimensionPixelOffset(R.styleable.AwardProgressView_bigRadius, 60);
        smallCircleRadius = a.getDimensionPixelOffset(R.styleable.AwardProgressView_smallRadius, 10);
        // The TypedArray goes back to the pool here, so every read must come before this call.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        if (bigCircles == 0) return;

        // Center y of the topmost circle, inset so the circle plus one small radius fits below the
        // top edge; the loop moves it down after each circle.
        int firstCircleY = bigCircleRadius + smallCircleRadius;
        Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        int step = 0;

        // With exactly one circle it is centered in the view and labeled 1, shown in progress once
        // progressSteps is above 0.
        if (bigCircles == 1 && bigCircles < 10) {
            if (progressSteps > 0) {
                paintCircle.setColor(onProgressColor);
                paintText.setColor(textOnProgressColor);
            } else {
                paintCircle.setColor(defaultColor);
                paintText.setColor(textDefaultColor);
            }

            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.setTextSize(textSize);
            // Ascent is negative, so subtracting half of descent plus ascent centers the text's
            // glyph box on the circle's center.
            float baseline = canvasHeight / 2 - (paintText.descent() + paintText.ascent()) / 2;
            canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, bigCircleRadius, paintCircle);
            canvas.drawText(String.valueOf(bigCircles), canvasWidth / 2, baseline, paintText);
        } else {
            // Circle centers span the height minus one diameter, so the first and last circles
            // stay inside the view.
            int availableHeight = canvasHeight - bigCircleRadius * 2;

            // The division is on ints, so the remainder is dropped before the cast: height 600 and
            // radius 60 give 480, and 4 circles give 480 / 3 = 160.
            final float distanceBetweenBigCircles = (float) (availableHeight / (bigCircles - 1));

            // Circles with an index below mark stay default, the one at mark is in progress and
            // the rest are checked: 4 circles and 2 steps give mark 2, so labels 4 and 3 are
            // default, 2 is in progress and 1 is checked.
            final int mark = bigCircles - progressSteps;

            for (int i = 0; i < bigCircles; i++) {
                if (step >= mark) {
                    if (step == mark) {
                        paintCircle.setColor(onProgressColor);
                        paintText.setColor(textOnProgressColor);
                    } else {
                        paintCircle.setColor(checkedColor);
                        paintText.setColor(textCheckedColor);
                    }
                } else {
                    paintCircle.setColor(defaultColor);
                    paintText.setColor(textDefaultColor);
                }

                paintText.setTextAlign(Paint.Align.CENTER);
                paintText.setTextSize(textSize);
                float baseline = firstCircleY - (paintText.descent() + paintText.ascent()) / 2;
                canvas.drawCircle(canvasWidth / 2, firstCircleY, bigCircleRadius, paintCircle);
                // Labels count down: index 0 at the top shows bigCircles and the last circle shows
                // 1.
                canvas.drawText(Integer.toString(bigCircles - i),
                        canvasWidth / 2,
                        baseline,
                        paintText);

                // to draw the small circles in between
                if (i != bigCircles - 1) {
                    // Dots start one small diameter below the circle's bottom and stop one small
                    // radius short of the next circle's top, 2.5 small radii apart: with y 70,
                    // radii 60 and 10 and spacing 160, the range 150 to 160 holds one dot at 150.
                    for (double d = firstCircleY + bigCircleRadius + smallCircleRadius * 2;
                         d <= firstCircleY + distanceBetweenBigCircles - bigCircleRadius - smallCircleRadius;
                         d += smallCircleRadius * 2.5) {
                        // This overwrites paintCircle's color, which is why each pass of the outer
                        // loop sets the circle color again before drawing.
                        paintCircle.setColor(smallCircleColor);
                        canvas.drawCircle((float) (canvasWidth / 2), (float) d, (float) smallCircleRadius, paintCircle);
                    }
                }

                // The next center moves down by the spacing minus two thirds of a small radius,
                // and the compound assignment truncates to int: 70 + 160 - 6.67 gives 223.
                firstCircleY += distanceBetweenBigCircles
                        - ((double) smallCircleRadius / 1.5);

                step++;
            }
        }
    }

    /**
     * A count above bigCircles makes mark negative, so every circle in the column counts as
     * checked.
     */
    public void setProgressSteps(int progressSteps) {
        this.progressSteps = progressSteps;
        invalidate();
    }

    /**
     * 0 blanks the view on the next draw and 1 switches to the centered single-circle layout.
     */
    public void setBigCircles(int bigCircles) {
        this.bigCircles = bigCircles;
        invalidate();
    }
}
