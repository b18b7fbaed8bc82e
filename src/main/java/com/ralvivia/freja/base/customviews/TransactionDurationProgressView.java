package com.ralvivia.freja.base.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.Timer;

import common.ColorIds;
import common.DimenIds;

/**
 * Circular progress view counting down the remaining transaction duration.
 * Keeps its state across configuration changes.
 */
public class TransactionDurationProgressView extends View {

    private static final String TAG = TransactionDurationProgressView.class.getSimpleName();

    /**
     * The initial value of the progress
     */
    private static final int DEFAULT_INITIAL_PROGRESS = 0;

    /**
     * Elapsed seconds
     */
    private long progress = DEFAULT_INITIAL_PROGRESS;

    /**
     * The maximum value the progress can take (duration in seconds)
     */
    private long maxProgress;

    /**
     * The circle color
     */
    private int finishedStrokeColor;

    /**
     * The color of the remaining-time arc
     */
    private int unfinishedStrokeColor;

    /**
     * The width of the remaining-time arc in pixels
     */
    private float unfinishedStrokeWidth;

    /**
     * The width of the circle in pixels
     */
    private float strokeWidth;

    /**
     * The size of the text between the circle in pixels
     */
    private float textSize;

    /**
     * The size of the text suffix in pixels
     */
    private float suffixTextSize;

    /**
     * The color of the text between the circle
     */
    private int textColor;

    /**
     * The paint used for drawing the circle
     */
    private Paint finishedPaint;

    /**
     * The paint used for drawing the remaining-time arc
     */
    private Paint unfinishedPaint;

    /**
     * The paint used for drawing the text between the circle
     */
    protected Paint textPaint;

    /**
     * The paint used for drawing the text suffix
     */
    protected Paint suffixPaint;

    /**
     * The bounds of the circle
     */
    private RectF circleBounds = new RectF();

    /**
     * The bounds of the remaining-time arc
     */
    private RectF progressBounds = new RectF();

    /**
     * Delay for first tick
     */
    private long delayMillis;

    /**
     * Tick period
     */
    private long periodMillis;

    /**
     * Timer incrementing the progress
     */
    private Timer timer;

    /**
     * String drawn inside the circle
     */
    private String text;

    /**
     * String to be used as suffix
     */
    private String suffix;

    /**
     * Time unit of the text
     */
    private String trailingText;

    /**
     * Constructor
     *
     * @param context current context
     * @param attrs   attributes
     */
    public TransactionDurationProgressView(Context context, AttributeSet attrs) {
        // Circular countdown showing the largest nonzero time unit, with the next unit's value
        // drawn beside it.
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context   the context
     * @param attrs     the attrs
     * @param defStyles the def styles
     */
    public TransactionDurationProgressView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        // First tick after 100 ms, then one tick per second.
        delayMillis = 100;
        periodMillis = 1000;

        finishedStrokeColor = getResources().getColor(ColorIds.finishedStroke);
        unfinishedStrokeColor = getResources().getColor(ColorIds.unfinishedStroke);
        unfinishedStrokeWidth = getResources().getDimension(DimenIds.unfinishedStrokeWidth);
        // The circle stroke is 40% of the arc width, so 10 px gives 4 px.
        strokeWidth = unfinishedStrokeWidth * 0.4f;
        textColor = getResources().getColor(ColorIds.progressText);
        textSize = getResources().getDimension(DimenIds.progressTextSize);
        suffixTextSize = getResources().getDimension(DimenIds.suffixTextSize);

        initPaints();
        setProgress(DEFAULT_INITIAL_PROGRESS);
    }

    private Paint createPaint(int color, float strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * Calculates remaining time from timer duration and current progress.
     * Then splits it into separate time constants that are used to compose the string.
     * When time constant is 0 it is skipped, but only if time constants before it are 0 too.
     * Last constant is always seconds and is only skipped in the case all constants are 0.
     */
    private void updateText() {
        // For 3725 s remaining the parts are "00","01","02","05", giving text "1", trailingText
        // "h" and suffix "2". For 3600 s the suffix is "" because "00" strips to empty. For 45 s
        // the text is "45", the unit "s" and the suffix "".
        long remainingMillis = (maxProgress - progress) * 1000;
        long seconds = remainingMillis / 1000 % 60;
        long minutes = remainingMillis / (60 * 1000) % 60;
        long hours = remainingMillis / (60 * 60 * 1000) % 24;
        long days = remainingMillis / (24 * 60 * 60 * 1000);
        // These defaults stay when every part is "00", that is when no time remains.
        text = "0";
        suffix = "";
        trailingText = "";
        String[] timeUnits = {"d", "h", "m", "s"};
        String[] valueParts = String.format(Locale.US, "%02d:%02d:%02d:%02d", days, hours, minutes, seconds).split(":");
        for (int i = 0, size = valueParts.length; i < size; ++i) {
            String valuePart = valueParts[i];
            if (valuePart.matches("00")) continue;
            text = valuePart.replaceFirst("^0*", "");
            trailingText = timeUnits[i];
            if (i < size - 1) suffix = valueParts[i + 1].replaceFirst("^0*", "");
            break;
        }
    }

    private void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Read by CountdownTask so a new countdown continues from the current value.
     */
    long getProgress() {
        return progress;
    }

    /**
     * Sets current progress.
     *
     * @param newProgress New progress value. Ignored when negative or bigger than max progress value.
     */
    public void updateProgress(long newProgress) {
        // Both bounds are inclusive: 0 and maxProgress are accepted.
        if (newProgress < 0 || newProgress > maxProgress) return;
        setProgress(newProgress);
    }

    public void startTimer(Activity activity, ProgressAnimator.AnimationListener listener) {
        // Only the latest Timer is reachable by cancelTimer, so cancel any running one before
        // starting another.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new CountdownTask(this, activity, listener), delayMillis, periodMillis);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public long getDurationInSecs(){
        return maxProgress;
    }

    /**
     * Sets up the paints used for all sub-views.
     */
    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        suffixPaint = new TextPaint();
        suffixPaint.setColor(textColor);
        suffixPaint.setTextSize(suffixTextSize);
        suffixPaint.setAntiAlias(true);

        unfinishedPaint = createPaint(unfinishedStrokeColor, unfinishedStrokeWidth);
        finishedPaint = createPaint(finishedStrokeColor, strokeWidth);
    }

    /**
     * Paints are rebuilt on every invalidate, so field changes (for example after a state restore)
     * reach the next draw.
     */
    @Override
    public void invalidate() {
        initPaints();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(circleBounds, 0, 360, false, finishedPaint);

        /*
         * Remaining-time arc: it always ends at the top of the circle
         */
        float angle = progress * 1.0f / maxProgress * 360;
        float startAngle = -90f;
        float sweepAngle = 270 - (startAngle + angle);
        canvas.drawArc(progressBounds, startAngle + angle, sweepAngle, false, unfinishedPaint);

        updateText();
        if (!TextUtils.isEmpty(text)) {
            // ascent is negative, so textH is minus the text height, and textY puts the baseline
            // half a text height below the centre.
            float textH = textPaint.descent() + textPaint.ascent();
            float textY = (getHeight() - textH) / 2.0f;

            float textWidthWithoutSuffix = textPaint.measureText(text);
            float suffixH = suffixPaint.descent() + suffixPaint.ascent();
            float textAndSuffixWidth = textWidthWithoutSuffix
                    + Math.max(suffixPaint.measureText(trailingText), suffixPaint.measureText(suffix));

            float textX = (getWidth() - textAndSuffixWidth) / 2.0f;
            float suffixX = textX + textWidthWithoutSuffix;
            canvas.drawText(text, textX, textY, textPaint);
            canvas.drawText(trailingText, suffixX, textY, suffixPaint);
            // textY + textH is the top of the main text. Subtracting suffixH (also negative) puts
            // the value's baseline one suffix height lower, plus 2 px, above the unit on the main
            // baseline.
            canvas.drawText(suffix, suffixX, textY + textH - suffixH + 2, suffixPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        final float halfStroke = strokeWidth / 2f;
        final float halfUnfinishedStroke = unfinishedStrokeWidth / 2f;
        // Offset insets the thinner circle so both strokes share one centre line. Widths 4 and 10
        // give an offset of 3, so the circle inset is 2 + 3 = 5, matching the arc's inset of 5.
        float offset = Math.abs(halfStroke - halfUnfinishedStroke);

        circleBounds.set(halfStroke + offset, halfStroke + offset, width - halfStroke - offset,
                height - halfStroke - offset);
        progressBounds.set(halfUnfinishedStroke, halfUnfinishedStroke,
                width - halfUnfinishedStroke, height - halfUnfinishedStroke);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Keys must match onSaveInstanceState. unfinishedStrokeWidth and the timer are not stored;
        // the width is re-read from resources in the constructor.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            strokeWidth = bundle.getFloat("stroke_width");
            suffixTextSize = bundle.getFloat("suffix_text_size");
            textSize = bundle.getFloat("text_size");
            textColor = bundle.getInt("text_color");
            setProgress(bundle.getLong("progress"));
            maxProgress = bundle.getLong("max_progress");
            finishedStrokeColor = bundle.getInt("finished_stroke_color");
            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            suffix = bundle.getString("suffix");
            text = bundle.getString("text");
            trailingText = bundle.getString("trailing_text");
            initPaints();
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putFloat("stroke_width", strokeWidth);
        bundle.putFloat("suffix_text_size", suffixTextSize);
        bundle.putFloat("text_size", textSize);
        bundle.putInt("text_color", textColor);
        bundle.putLong("progress", progress);
        bundle.putLong("max_progress", maxProgress);
        bundle.putInt("finished_stroke_color", finishedStrokeColor);
        bundle.putInt("unfinished_stroke_color", unfinishedStrokeColor);
        bundle.putString("suffix", suffix);
        bundle.putString("text", text);
        bundle.putString("trailing_text", trailingText);
        return bundle;
    }

    public void setDurationInSecs(long durationInSecs) {
        maxProgress = durationInSecs;
    }
}
