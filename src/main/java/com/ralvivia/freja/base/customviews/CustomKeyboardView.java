/*
 * An on-screen keyboard with a numeric pad and a QWERTY letter pane, built from KeyboardButton
 * views that report key codes to one KeyboardView.OnKeyboardActionListener. The constructor
 * inflates the layout and sets up the mode switch from the stored config. It then builds the
 * letter rows in code and attaches the shared click listener to the numeric pad buttons that come
 * from the layout. A single ShiftKeyboardButton is registered with every letter key, so toggling
 * it swaps each key between its lower-case and upper-case code. Each key press goes to the
 * callback, when one is set, and then releases shift. The chosen mode is saved back to the config.
 */
package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.BoolIds;
import app.common.ByteWiper;
import app.common.ConfigStore;
import common.DimenIds;
import app.common.DrawableIds;
import app.common.FmcConfig;
import app.common.AppLog;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class CustomKeyboardView extends LinearLayout {
    private static final String TAG = CustomKeyboardView.class.getSimpleName();
    /**
     * The digit row has no upper-case partner, so addKeyRow gives its keys an alternate code of 0.
     */
    private static final char[] DIGITS = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
    /**
     * Each upper-case array must be exactly as long as its lower-case partner, because addKeyRow
     * reads both with the same index.
     */
    private static final char[] lowerRow1 = {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
    private static final char[] upperRow1 = {'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P'};
    private static final char[] lowerRow2 = {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};
    private static final char[] upperRow2 = {'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L'};
    private static final char[] lowerRow3 = {'z', 'x', 'c', 'v', 'b', 'n', 'm'};
    private static final char[] upperRow3 = {'Z', 'X', 'C', 'V', 'B', 'N', 'M'};
    /**
     * Receives every key code. It stays null until setCallbackListener is called, and presses are
     * dropped while it is null.
     */
    private KeyboardView.OnKeyboardActionListener callbackListener;
    private LinearLayout.LayoutParams keyLayoutParams;
    private OnClickListener keyClickListener;
    private LinearLayout numericLayout;
    private LinearLayout alphaLayout;
    private KeyboardButton numericButton;
    private KeyboardButton alphaButton;
    private ShiftKeyboardButton shiftButton;

    public CustomKeyboardView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ScreenIds.customKeyboardView, this, true);
        // One listener serves every key. A view that is not a KeyboardButton makes the cast throw,
        // and that press is ignored. Calling releaseShift after onKey means shift applies to a
        // single key press only.
        this.keyClickListener = new OnClickListener() {
            public void onClick(View v) {
                KeyboardView.OnKeyboardActionListener listener = CustomKeyboardView.this.callbackListener;
                if (listener != null) {
                    try {
                        listener.onKey(((KeyboardButton) v).getCode(), null);
                        CustomKeyboardView.this.releaseShift();
                    } catch (ClassCastException e) {
                    }
                }
            }
        };
        // Both panes must be found before initModeSwitch sets their visibility and initKeys adds
        // rows to alphaLayout.
        this.numericLayout = findViewById(ViewIds.numericKeyboard);
        this.alphaLayout = findViewById(ViewIds.alphaKeyboard);
        initModeSwitch();
        initKeys();
        // These ids must resolve to KeyboardButtons inside numericLayout, or the cast in
        // setClickListeners fails. The letter pane's built backspace and cancel keys reuse the
        // same ids, but the search is limited to numericLayout.
        setClickListeners(this.numericLayout, ViewIds.numpadKey1, ViewIds.numpadKey2, ViewIds.numpadKey3);
        setClickListeners(this.numericLayout, ViewIds.numpadKey4, ViewIds.numpadKey5, ViewIds.numpadKey6);
        setClickListeners(this.numericLayout, ViewIds.numpadKey7, ViewIds.numpadKey8, ViewIds.numpadKey9);
        setClickListeners(this.numericLayout, ViewIds.keyBackspace, ViewIds.numpadKey0, ViewIds.keyCancel);
    }

    private void initKeys() {
        Context context = getContext();
        int keyMargin = context.getResources().getDimensionPixelSize(DimenIds.keyboardKeyMargin);
        // Ten keys per row across the screen width, minus the margins on both sides
        int keyWidth = ByteWiper.getScreenSize(getContext()).first / 10 - (keyMargin * 2);
        // With a 1080-pixel-wide screen and a 4-pixel margin, keyWidth is 1080 / 10 - 8 = 100. Ten
        // keys plus their margins then fill exactly 1080 pixels.
        this.keyLayoutParams = new LayoutParams(keyWidth, getContext().getResources().getDimensionPixelSize(DimenIds.keyboardKeyHeight));
        this.keyLayoutParams.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
        // Backspace and cancel are one and a half keys wide, 150 pixels in that example, truncated
        // to whole pixels.
        LayoutParams specialKeysLayoutParams = new LayoutParams((int) (keyWidth * 1.5d), getContext().getResources().getDimensionPixelSize(DimenIds.keyboardKeyHeight));
        specialKeysLayoutParams.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
        this.shiftButton = ShiftKeyboardButton.create(getContext());
        this.shiftButton.setLayoutParams(this.keyLayoutParams);
        KeyboardButton backspaceButton = KeyboardButton.createIconKey(getContext(), ViewIds.keyBackspace, Keyboard.KEYCODE_DELETE, getResources().getDrawable(DrawableIds.icBackspace));
        backspaceButton.setLayoutParams(specialKeysLayoutParams);
        backspaceButton.setOnClickListener(this.keyClickListener);
        KeyboardButton returnButton = KeyboardButton.createLabelKey(getContext(), ViewIds.keyCancel, getResources().getString(StringIds.keyboardCancel), Keyboard.KEYCODE_CANCEL);
        returnButton.setLayoutParams(specialKeysLayoutParams);
        returnButton.setOnClickListener(this.keyClickListener);
        // Only row two shows the shift key, as its leading key. Rows one to three all register
        // their letters with it, so shift toggles all 26 letters and leaves the digit row alone.
        addKeyRow(ViewIds.digitRow, null, null, DIGITS, null, null);
        addKeyRow(ViewIds.letterRow1, this.shiftButton, null, lowerRow1, upperRow1, null);
        addKeyRow(ViewIds.letterRow2, this.shiftButton, this.shiftButton, lowerRow2, upperRow2, null);
        addKeyRow(ViewIds.letterRow3, this.shiftButton, backspaceButton, lowerRow3, upperRow3, returnButton);
    }

    /**
     * Adds leadingKey, then one key per character, then extraKey, to the row found in alphaLayout.
     * Each key's id is looked up by resource name: 'q' resolves the id named keyQ, and
     * getIdentifier returns 0 when no such id exists.
     */
    private void addKeyRow(int viewId, ShiftKeyboardButton shiftKey, Button leadingKey, char[] lowercaseRow, char[] uppercaseRow, Button extraKey) {
        LinearLayout keyRow = this.alphaLayout.findViewById(viewId);
        if (leadingKey != null) {
            keyRow.addView(leadingKey);
        }
        for (int keyIndex = 0; keyIndex < lowercaseRow.length; keyIndex++) {
            char lowercaseChar = lowercaseRow[keyIndex];
            // A row without an upper-case array gets char 0 as each key's alternate code and
            // label.
            char uppercaseChar = uppercaseRow == null ? 0 : uppercaseRow[keyIndex];
            int keyId = getResources().getIdentifier("key" + Character.toUpperCase(lowercaseChar), "id", getContext().getPackageName());
            // The character is both label and key code: 'q' sends 113 and, once shifted, 'Q' sends
            // 81.
            KeyboardButton keyButton = KeyboardButton.createKey(getContext(), keyId, "" + lowercaseChar, "" + uppercaseChar, lowercaseChar, uppercaseChar, null);
            keyButton.setLayoutParams(this.keyLayoutParams);
            keyButton.setOnClickListener(this.keyClickListener);
            keyRow.addView(keyButton);
            // Registering each key lets one shift toggle flip every letter between its two codes.
            if (shiftKey != null) {
                shiftKey.addListener(keyButton);
            }
        }
        if (extraKey != null) {
            keyRow.addView(extraKey);
        }
    }

    private void setClickListeners(View view, int... buttonIds) {
        for (int id : buttonIds) {
            ((KeyboardButton) view.findViewById(id)).setOnClickListener(this.keyClickListener);
        }
    }

    private void initModeSwitch() {
        LinearLayout modeSwitchLayout = findViewById(ViewIds.modeSwitch);
        this.numericButton = modeSwitchLayout.findViewById(ViewIds.numericModeButton);
        // Numeric is marked selected up front, so it stays marked if reading the config throws.
        this.numericButton.setSelected(true);
        this.alphaButton = modeSwitchLayout.findViewById(ViewIds.alphaModeButton);
        try {
            // Any stored value other than "numeric", including "alpha", shows the letter pane.
            boolean isNumericMode = ConfigStore.getConfig().getKeyboard().equals("numeric");
            // INVISIBLE keeps the layout's space.
            this.alphaLayout.setVisibility(isNumericMode ? View.INVISIBLE : View.VISIBLE);
            this.alphaButton.setSelected(!isNumericMode);
            this.numericLayout.setVisibility(isNumericMode ? View.VISIBLE : View.INVISIBLE);
            this.numericButton.setSelected(isNumericMode);
        } catch (FmcInternalException e) {
            AppLog.logError(TAG, "get Config failed: ", e);
        }
        boolean shouldShowModeSwitch = getResources().getBoolean(BoolIds.showKeyboardModeSwitch);
        // GONE removes the switch from the layout entirely.
        modeSwitchLayout.setVisibility(shouldShowModeSwitch ? View.VISIBLE : View.GONE);
        // Without the switch, no listener is attached and the mode read from config stays fixed.
        if (shouldShowModeSwitch) {
            OnClickListener modeSwitchListener = new OnClickListener() {
                public void onClick(View view) {
                    // Both buttons share this listener, and any click that is not on numericButton
                    // counts as alpha.
                    boolean isNumeric = view == CustomKeyboardView.this.numericButton;
                    if (isNumeric) {
                        CustomKeyboardView.this.alphaLayout.setVisibility(View.INVISIBLE);
                        CustomKeyboardView.this.numericLayout.setVisibility(View.VISIBLE);
                        // Shift is released when the letter pane is left, so the letters show
                        // lower case when the pane comes back.
                        CustomKeyboardView.this.releaseShift();
                    } else {
                        CustomKeyboardView.this.alphaLayout.setVisibility(View.VISIBLE);
                        CustomKeyboardView.this.numericLayout.setVisibility(View.INVISIBLE);
                    }
                    CustomKeyboardView.this.numericButton.setSelected(isNumeric);
                    CustomKeyboardView.this.alphaButton.setSelected(!isNumeric);
                    // The choice is written back so a keyboard built later opens in the same mode.
                    // A failed write is only logged, and the switch on screen still stands.
                    try {
                        FmcConfig config = ConfigStore.getConfigForWrite();
                        config.setKeyboard(isNumeric ? "numeric" : "alpha");
                        ConfigStore.saveConfig(config);
                    } catch (FmcInternalException e) {
                        AppLog.logError(CustomKeyboardView.TAG, "get Config failed: ", e);
                    }
                }
            };
            this.numericButton.setOnClickListener(modeSwitchListener);
            this.alphaButton.setOnClickListener(modeSwitchListener);
        }
    }

    /**
     * Clicks the shift key only while it reports being shifted, so a call when it is not shifted
     * changes nothing.
     */
    public void releaseShift() {
        if (this.shiftButton.isShifted()) {
            this.shiftButton.performClick();
        }
    }

    /**
     * Can be replaced or set to null at any time, because the click listener reads it again on
     * each press.
     */
    public void setCallbackListener(KeyboardView.OnKeyboardActionListener listener) {
        this.callbackListener = listener;
    }
}
