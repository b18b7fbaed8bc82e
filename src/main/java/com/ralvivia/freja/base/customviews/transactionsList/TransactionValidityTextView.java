/*
 * Draws a remaining time as one large number with its unit letter beside it, plus the next smaller
 * unit's value in small text stacked above the unit, all centered in the view. setTimeInMillis
 * stores the time and calls invalidate, which recolors the three paints before the redraw. onDraw
 * then splits the time into days, hours, minutes and seconds and picks the largest non-zero part.
 * onDraw does not call super, so any text set on the inherited TextView is not drawn.
 */
package com.ralvivia.freja.base.customviews.transactionsList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.ColorIds;
import app.common.DimenIds;

public class TransactionValidityTextView extends TextView {
    private Paint numberPaint, smallPaint, unitPaint;

    private float numberTextSize, smallTextSize, unitTextSize;

    private String number;

    private String nextNumber;

    private String unit;

    private int primaryColor, secondaryColor;

    private long timeInMillis;

    public TransactionValidityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        primaryColor = ContextCompat.getColor(context, ColorIds.validityDefault);
        secondaryColor = ContextCompat.getColor(context, ColorIds.validityExpiring);

        numberTextSize = getResources().getDimension(DimenIds.validityNumberSize);
        smallTextSize = getResources().getDimension(DimenIds.validitySmallSize);
        unitTextSize = getResources().getDimension(DimenIds.validityUnitSize);

        initPaints();
    }

    /**
     * Formats the time as zero-padded d:h:m:s fields and takes the first field that is not "00" as
     * the big number, with its unit letter; the field after it becomes the small number. Example:
     * 3,725,000 ms gives "00:01:02:05", so number "1", unit "h" and nextNumber "2". Under one
     * second every field is "00", so number stays "0" and the unit stays empty.
     */
    private void splitTime() {
        long time = timeInMillis;
        long seconds = time / 1000 % 60;
        long minutes = time / (1000 * 60) % 60;
        long hours = time / (1000 * 60 * 60) % 24;
        long days = time / (1000 * 60 * 60 * 24);

        number = "0";
        nextNumber = "";
        unit = "";

        String[] units = {"d", "h", "m", "s"};

        String[] split = String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds).split(":");

        for (int i = 0, j = split.length; i < j; i++) {
            String s = split[i];
            // Only a field that is exactly "00" is skipped; 100 days or more formats as three
            // digits and is taken as it is.
            if (!s.matches("00")) {
                number = s.replaceFirst("^0*", "");
                unit = units[i];
                if (i < j - 1) {
                    // A next field of "00" becomes an empty string once its zeros are stripped, so
                    // nothing is drawn above the unit; for seconds there is no next field, so
                    // nextNumber stays empty.
                    nextNumber = split[i + 1].replaceFirst("^0*", "");
                }
                break;
            }
        }

    }

    /**
     * Lets updatePaintColors rebuild the paints if invalidate runs before initPaints has created
     * them.
     */
    private boolean hasNullPaint(Paint... paints) {
        for (Paint paint : paints) {
            if (paint == null) {
                return true;
            }
        }

        return false;
    }

    private void updatePaintColors() {

        if (hasNullPaint(numberPaint, smallPaint, unitPaint)) {
            initPaints();
        }

        // Below 60,000 ms the expiring color is used, otherwise the default color: 59,999 ms draws
        // in the expiring color and 60,000 ms in the default one.
        int color = timeInMillis < 1000 * 60 ? secondaryColor : primaryColor;
        numberPaint.setColor(color);
        smallPaint.setColor(color);
        unitPaint.setColor(color);
    }

    /**
     * All three paints start in the default color and differ only in text size; updatePaintColors
     * recolors them for the current time.
     */
    protected void initPaints() {
        numberPaint = new TextPaint();
        numberPaint.setColor(primaryColor);
        numberPaint.setTextSize(numberTextSize);
        numberPaint.setAntiAlias(true);

        smallPaint = new TextPaint();
        smallPaint.setColor(primaryColor);
        smallPaint.setTextSize(smallTextSize);
        smallPaint.setAntiAlias(true);

        unitPaint = new TextPaint();
        unitPaint.setColor(primaryColor);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setAntiAlias(true);
    }

    /**
     * Each redraw request recolors the paints for the current time first; setTimeInMillis relies
     * on this to switch colors.
     */
    @Override
    public void invalidate() {
        updatePaintColors();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        splitTime();

        if (!TextUtils.isEmpty(number)) {
            // Ascent is negative, so this sum is negative for normal fonts: with ascent -30 and
            // descent 8 it is -22, which puts the baseline 11 px below center and draws the small
            // number 22 px higher than the unit.
            float textHeight = numberPaint.descent() + numberPaint.ascent();
            float startY = (getHeight() - textHeight) / 2.0f;

            float numberWidth = numberPaint.measureText(number);
            float smallWidth = unitPaint.measureText(unit);
            float nextSmallWidth = smallPaint.measureText(nextNumber);

            // The unit and the next number share one column to the right of the big number, so
            // only the wider of the two counts toward the centered width.
            float widthTotal = numberWidth + Math.max(smallWidth, nextSmallWidth);
            float startX = (getWidth() - widthTotal) / 2;
            float secondStartX = startX + numberWidth;

            canvas.drawText(number, startX, startY, numberPaint);
            canvas.drawText(unit, secondStartX, startY, unitPaint);
            canvas.drawText(nextNumber, secondStartX, startY + textHeight, smallPaint);
        }

    }

    /**
     * The stored time drives both the color chosen in invalidate and the split done at draw time.
     */
    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
        invalidate();
    }
}
