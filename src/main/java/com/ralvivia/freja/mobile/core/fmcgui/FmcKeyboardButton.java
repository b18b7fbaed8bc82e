/*
 * A keyboard key holding a key code, an optional image, and a second text and code that a shift
 * press swaps in. Buttons come from XML, where the attributes constructor reads code, image and
 * colour, or from the create factories, which inflate a button layout and then set id, text and
 * codes. onDraw centres the image when the button is in image mode or has no key code, and
 * onTouchEvent darkens the background while pressed once enableOnClickEffect has been called.
 */
package com.ralvivia.freja.mobile.core.fmcgui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.ralvivia.freja.mobile.core.R;

public class FmcKeyboardButton extends AppCompatButton implements FmcKeyboard.ShiftListener {

    protected Drawable drawable;

    protected int      keyCode;

    protected int      normalColour;
    protected int      pressedColour;

    /**
     * -1000 is used here for no key code; hasKeyCode treats any negative code as none.
     */
    protected int      defaultKeyCode = -1000;

    private String     alternateText  = "";

    private boolean    clickEffect    = false;

    private boolean    imageMode      = false;

    protected FmcKeyboardButton (final Context context) {
        super(context);
    }

    public FmcKeyboardButton (final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FmcKeyboardButton);
        this.keyCode = a.getInt(R.styleable.FmcKeyboardButton_fmc_keyboard_button_keyCode, -1000);
        drawable = a.getDrawable(R.styleable.FmcKeyboardButton_fmc_keyboard_button_drawable);
        if (drawable != null) {
            drawable.setVisible(false, false);
        }

        // Without a colour attribute the library's default key background colour is used; the
        // pressed colour is derived from it.
        this.normalColour = a.getColor(R.styleable.FmcKeyboardButton_fmc_keyboard_button_colour,
            getResources().getColor(R.color.fmc_keyboard_button_background));
        this.pressedColour = darken(this.normalColour);
        setBackgroundColor(normalColour);
        a.recycle();
    }

    /**
     * Scales HSV brightness to 80 percent, keeping hue and saturation; a brightness of 1.0 becomes
     * 0.8.
     */
    protected static int darken(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        final int newColour = Color.HSVToColor(hsv);
        return newColour;
    }

    private boolean hasKeyCode() {
        return keyCode >= 0;
    }

    public static FmcKeyboardButton create(final Context context, final int id, final int keyCode,
        final Drawable drawable) {
        return create(context, id, "", "", keyCode, -1000, drawable);
    }

    public static FmcKeyboardButton create(final Context context, final int id, final String text, final int keyCode) {
        return create(context, id, text, "", keyCode, -1000, null);
    }

    /**
     * Inflates the button layout, which builds the button through the attributes constructor, then
     * overwrites its id, text, alternate text, both codes and image.
     */
    public static FmcKeyboardButton create(final Context context, final int id, final String text,
        final String alternateText, final int keyCode, final int defaultKeyCode, final Drawable drawable) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final FmcKeyboardButton button = (FmcKeyboardButton) inflater.inflate(R.layout.fmc_keyboard_button, null, false);

        button.setId(id);
        button.setText(text);
        button.alternateText = alternateText;
        button.keyCode = keyCode;
        button.defaultKeyCode = defaultKeyCode;
        button.drawable = drawable;

        return button;
    }

    /**
     * Builds a new inflated button with the same id, texts, codes and image object; click effect
     * and image mode are not carried over.
     */
    @Override
    public FmcKeyboardButton clone() {
        final FmcKeyboardButton newButton = create(getContext(), getId(), getText().toString(), alternateText, keyCode,
            defaultKeyCode, drawable);
        return newButton;
    }

    /**
     * Copies the same fields as clone into an existing button; the target's colours, click effect
     * and image mode stay as they were.
     */
    public void copyTo(final FmcKeyboardButton toButton) {
        toButton.setId(getId());
        toButton.setText(getText());
        toButton.alternateText = alternateText;
        toButton.keyCode = keyCode;
        toButton.defaultKeyCode = defaultKeyCode;

        toButton.drawable = drawable;
    }

    public void enableOnClickEffect() {
        this.clickEffect = true;
    }

    public int getCode() {
        return keyCode;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Centres the image in the clip bounds at its intrinsic size: a 100 × 60 clip with a 40 ×
        // 20 image gives bounds left 30, top 20, right 70, bottom 40. With an odd difference the
        // halves round down, so the image is stretched by one pixel.
        if (imageMode || !hasKeyCode()) {
            if (drawable != null) {
                final Rect clip = canvas.getClipBounds();
                final int h_diff = (clip.right - clip.left) - drawable.getIntrinsicWidth();
                final int m_h_diff = h_diff / 2;
                final int v_diff = (clip.bottom - clip.top) - drawable.getIntrinsicHeight();
                final int m_v_diff = v_diff / 2;
                final Rect bounds = new Rect();
                bounds.left = clip.left + m_h_diff;
                bounds.top = clip.top + m_v_diff;
                bounds.bottom = clip.bottom - m_v_diff;
                bounds.right = clip.right - m_h_diff;

                drawable.setBounds(bounds);
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public void onShiftClicked() {
        // Swap KeyCodes
        final int tmp = keyCode;
        keyCode = defaultKeyCode;
        defaultKeyCode = tmp;
        // Swap text and alternateText
        final String tmpText = getText().toString();
        setText(alternateText);
        alternateText = tmpText;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The pressed colour shows from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the event is
        // always passed on so normal click handling still runs.
        if (clickEffect) {
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                setBackgroundColor(pressedColour);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                setBackgroundColor(normalColour);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clears both texts and switches to image mode, so onDraw shows the image even when the button
     * has a key code.
     */
    public void useImage() {
        setText("");
        alternateText = "";
        imageMode = true;
    }
}
