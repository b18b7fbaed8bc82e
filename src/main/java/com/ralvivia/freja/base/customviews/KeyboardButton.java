/*
 * A keyboard key that carries an integer key code together with an alternate code and label, which
 * it swaps in whenever shift changes. It can draw an icon centred and tinted with its text colour,
 * and it darkens its background while pressed. Keys are either inflated from XML, which reads the
 * code, icon and colour attributes, or built by createKey. createKey inflates the keyboardButton
 * layout and then overwrites the id, label, codes and icon.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Button;

import app.common.AttrIds;
import common.ColorIds;
import app.common.ScreenIds;

public class KeyboardButton extends Button implements KeyboardController.ShiftListener {
    /**
     * -1000 marks a missing code. Keys from createIconKey and createLabelKey get it as their
     * alternate, so a shift change would swap -1000 in.
     */
    protected int alternateCode = -1000;
    private String alternateText = "";
    protected int code;
    protected Drawable icon;
    protected int normalColor;
    protected int pressedColor;

    public KeyboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.KeyboardButton);
        this.code = array.getInt(AttrIds.KeyboardButton_keyCode, -1000);
        this.icon = array.getDrawable(AttrIds.KeyboardButton_icon);
        this.normalColor = array.getColor(AttrIds.KeyboardButton_backgroundColor, getResources().getColor(ColorIds.keyboardKey));
        // The pressed colour is the normal colour at 80% brightness: an HSV value of 1.0 becomes
        // 0.8.
        this.pressedColor = darken(this.normalColor);
        setBackgroundColor(this.normalColor);
        array.recycle();
    }

    /**
     * Hue and saturation are kept and only the value drops by a fifth. Alpha is lost because
     * HSVToColor returns an opaque colour.
     */
    protected static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static KeyboardButton createIconKey(Context context, int id, int keyCode, Drawable keyIcon) {
        return createKey(context, id, "", "", keyCode, -1000, keyIcon);
    }

    public static KeyboardButton createLabelKey(Context context, int id, String label, int keyCode) {
        return createKey(context, id, label, "", keyCode, -1000, null);
    }

    public static KeyboardButton createKey(Context context, int id, String label, String alternateLabel, int keyCode, int alternateKeyCode, Drawable keyIcon) {
        // createKey overwrites the fields the constructor read from the layout, but normalColor
        // and pressedColor stay as the layout set them.
        KeyboardButton key = (KeyboardButton) LayoutInflater.from(context).inflate(ScreenIds.keyboardButton, null, false);
        key.setId(id);
        key.setText(label);
        key.alternateText = alternateLabel;
        key.code = keyCode;
        key.alternateCode = alternateKeyCode;
        key.icon = keyIcon;
        return key;
    }

    // Swaps the key's code and label with their alternates.
    @Override
    public void onShiftChanged() {
        // Calling this twice restores the original code and label, so the key stays in step with
        // shift only if every change is reported exactly once.
        int tmpCode = this.code;
        this.code = this.alternateCode;
        this.alternateCode = tmpCode;
        // The current label is read back from the view, so text set elsewhere becomes the
        // alternate after the next swap.
        String tmpText = getText().toString();
        setText(this.alternateText);
        this.alternateText = tmpText;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.icon != null) {
            // The icon is centred at its intrinsic size: in a 100x80 clip, a 24x24 icon gets
            // margins of 38 and 28, so its bounds run from 38,28 to 62,52. An odd difference makes
            // the box one pixel larger than the icon.
            Rect bounds = canvas.getClipBounds();
            Rect drawableBounds = new Rect();
            int widthDiff = ((bounds.right - bounds.left) - this.icon.getIntrinsicWidth()) / 2;
            int heightDiff = ((bounds.bottom - bounds.top) - this.icon.getIntrinsicHeight()) / 2;
            drawableBounds.left = bounds.left + widthDiff;
            drawableBounds.top = bounds.top + heightDiff;
            drawableBounds.bottom = bounds.bottom - heightDiff;
            drawableBounds.right = bounds.right - widthDiff;
            this.icon.setBounds(drawableBounds);
            // SRC_ATOP keeps the icon's shape and alpha and replaces its colour with the default
            // text colour, not the colour for the current state.
            this.icon.setColorFilter(getTextColors().getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
            this.icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up change the colour. The event still goes to the base class, which
        // performs the click.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(this.pressedColor);
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundColor(this.normalColor);
                break;
        }
        return super.onTouchEvent(event);
    }
}
