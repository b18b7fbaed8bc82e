/*
 * Hosts an on-screen keyboard with a numeric pad and a four-row alphanumeric layout inside one
 * view, and forwards each key press to a KeyboardView.OnKeyboardActionListener as a key code. The
 * constructor inflates the layout, lets the stored configuration decide which pad and header are
 * shown, builds the alphanumeric rows in code and wires every key to one shared click listener. A
 * shift button is shared by the letter rows and is switched back off after each key press. Callers
 * may later set the listener, turn on click effects, swap digits for images, or shuffle the
 * numeric keys once shuffleNumericButtons has been called.
 */
package com.ralvivia.freja.mobile.core.fmcgui.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.R;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.fmcgui.FmcKeyboardButton;
import com.ralvivia.freja.mobile.core.fmcgui.FmcKeyboardShiftButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FmcKeyboardLayout extends LinearLayout{

    /**
     * Log tag for errors from key clicks and configuration access.
     */
    private static final String tag = FmcKeyboardLayout.class.getSimpleName();
    /**
     * Each char array is one keyboard row; a char also yields its view id, as "key" plus the
     * upper-cased char, so '1' maps to key1 and 'q' to keyQ.
     */
    private static final char[] numericKeys = {'1','2','3','4','5','6','7','8','9','0'};
    private static final char[] lowerQwertyKeys = {'q','w','e','r','t','y','u','i','o','p'};
    private static final char[] upperQwertyKeys = {'Q','W','E','R','T','Y','U','I','O','P'};
    private static final char[] lowerAsdfKeys = {'a','s','d','f','g','h','j','k','l'};
    private static final char[] upperAsdfKeys = {'A','S','D','F','G','H','J','K','L'};
    private static final char[] lowerZxcvKeys = {'z','x','c','v','b','n','m'};
    private static final char[] upperZxcvKeys = {'Z','X','C','V','B','N','M'};

    /**
     * Receiver of every key code; while it is null, key clicks are ignored.
     */
    private KeyboardView.OnKeyboardActionListener keyboardActionListener;

    private LinearLayout numericKeyboard;
    private LinearLayout alphaNumericKeyboard;
    private FmcKeyboardShiftButton shiftButton;
    private FmcKeyboardButton numericButton;
    private FmcKeyboardButton alphaButton;
    /**
     * Shared size and margins for ordinary keys, computed in initButtons before any row is built.
     */
    private LinearLayout.LayoutParams buttonLayoutParams;
    /**
     * Set by shuffleNumericButtons and checked by shuffledKeyboardButtons, so a shuffle only
     * happens once it has been requested.
     */
    private boolean shuffled = false;

    /**
     * Single listener for all keys on both pads; it does nothing until setCallbackListener has
     * supplied a receiver.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(keyboardActionListener==null)
                return;

            try {
                FmcKeyboardButton button =(FmcKeyboardButton) view;
                // The second onKey argument is null, so only the button's own code is reported.
                keyboardActionListener.onKey(button.getCode(), null);
                // Releases shift after each key press, so shift affects only the next key.
                toLower();
            } catch (ClassCastException e){
                FmcLogManager.e(tag, "FmcKeyboard works only with FmcKeyboardButtons. %s", e);
            }
        }
    };

    @SuppressWarnings("ConstantConditions")
    public FmcKeyboardLayout(Context context, AttributeSet attrs) throws FmcCodeException {

        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view first, because the lookups below find its
        // children.
        inflater.inflate(R.layout.fmc_keyboard_layout, this, true);

        numericKeyboard = (LinearLayout) findViewById(R.id.numericKeyboard);
        alphaNumericKeyboard = (LinearLayout) findViewById(R.id.alphaNumericKeyboard);
        // initHeader sets the visibility of both pads, so the two pad fields must already be
        // assigned.
        initHeader();
        initButtons();

        // Wires the twelve keys already present in the inflated numeric pad; the alphanumeric keys
        // get the listener when addKeyRow creates them.
        setKeyListeners(numericKeyboard, R.id.key1, R.id.key2, R.id.key3);
        setKeyListeners(numericKeyboard, R.id.key4, R.id.key5, R.id.key6);
        setKeyListeners(numericKeyboard, R.id.key7, R.id.key8, R.id.key9);
        setKeyListeners(numericKeyboard, R.id.keyDel, R.id.key0, R.id.keyOk);
    }

    /**
     * Fills one alphanumeric row in order: optional leading button, one key per char, optional
     * trailing button. upperKeys must be at least as long as lowerKeys, or null for a row that has
     * no shifted form.
     */
    private void addKeyRow(int rowId, FmcKeyboardShiftButton shiftOnBtn, Button firstButton, char[] lowerKeys, char[] upperKeys, Button lastButton){

        LinearLayout keyboard = (LinearLayout) alphaNumericKeyboard.findViewById(rowId);

        if(firstButton!=null)
            keyboard.addView(firstButton);

        for(int i=0; i < lowerKeys.length; i++){
            char lowercase = lowerKeys[i];
            // A missing upper row gives char 0 as the shifted value.
            char uppercase = (upperKeys==null)? 0 : upperKeys[i];
            // Gives the new key the id its char implies, e.g. 'a' becomes keyA.
            int resourceID = this.getResources().getIdentifier("key"+ Character.toUpperCase(lowercase), "id", this.getContext().getPackageName());
            FmcKeyboardButton btn = FmcKeyboardButton.create(this.getContext(),
                    resourceID,
                    lowercase+"", uppercase+"",
                    lowercase,
                    uppercase,
                    null);
            btn.setLayoutParams(buttonLayoutParams);
            btn.setOnClickListener(keyClickListener);
            keyboard.addView(btn);

            // Only letter rows pass a shift button, which is registered with each key it controls.
            if(shiftOnBtn!=null)
                shiftOnBtn.addListener(btn);
        }

        if(lastButton!=null)
            keyboard.addView(lastButton);
    }

    /**
     * Walks the view tree depth-first and turns on the click effect for every FmcKeyboardButton
     * found; it does not look inside a button.
     */
    private void enableClickEffects(View v){
        if(v instanceof FmcKeyboardButton)
            ((FmcKeyboardButton) v).enableOnClickEffect();
        else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i =0; i<vg.getChildCount(); i++)
                enableClickEffects(vg.getChildAt(i));
        }
    }

    /**
     * Every id must name an FmcKeyboardButton under parent, or the cast fails.
     */
    private void setKeyListeners(View parent, int ... buttons){
        for(int i : buttons)
            ((FmcKeyboardButton) parent.findViewById(i)).setOnClickListener(keyClickListener);
    }

    private void initButtons(){
        Resources resources = this.getContext().getResources();
        int divider = resources.getDimensionPixelSize(R.dimen.fmc_keyboard_divider);
        int buttonHeight = resources.getDimensionPixelSize(R.dimen.fmc_keyboard_button_height);
        // Ten keys share the screen width after margins: on a 1080 px wide screen with a 4 px
        // divider, each key is 108 - 8 = 100 px wide, and with 4 px margins on each side it takes
        // 108 px.
        int buttonWidth = this.getContext().getResources().getDisplayMetrics().widthPixels / 10 - divider * 2;
        buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonLayoutParams.setMargins(divider, divider, divider, divider);

        // Delete and OK are one and a half keys wide, e.g. 150 px when a normal key is 100 px.
        LinearLayout.LayoutParams specialLayoutParams = new LinearLayout.LayoutParams((int) (buttonWidth * 1.5), buttonHeight);
        specialLayoutParams.setMargins(divider, divider, divider, divider);

        shiftButton = FmcKeyboardShiftButton.create(this.getContext());
        shiftButton.setLayoutParams(buttonLayoutParams);
        Button deleteButton = FmcKeyboardButton.create(this.getContext(), R.id.keyDel, Keyboard.KEYCODE_DELETE, getResources().getDrawable(R.drawable.fmc_keyboard_delete));
        deleteButton.setLayoutParams(specialLayoutParams);
        deleteButton.setOnClickListener(keyClickListener);

        Button okButton = FmcKeyboardButton.create(this.getContext(), R.id.keyOk, getResources().getString(R.string.fmc_keyboard_ok) , Keyboard.KEYCODE_CANCEL);
        okButton.setLayoutParams(specialLayoutParams);
        okButton.setOnClickListener(keyClickListener);

        // The digit row has no shift button and no shifted chars; its keys get the same ids as the
        // numeric pad keys, so lookups that must reach one pad are scoped to that pad.
        addKeyRow(R.id._1234Row, null, null, numericKeys, null, null);
        addKeyRow(R.id.qwertyRow, shiftButton, null, lowerQwertyKeys, upperQwertyKeys, null);
        // The shift button leads the asdf row and is also the listener for that row's keys.
        addKeyRow(R.id.asdfRow, shiftButton, shiftButton, lowerAsdfKeys, upperAsdfKeys, null);
        // The bottom row is framed by delete on the left and OK on the right.
        addKeyRow(R.id.zxcvRow, shiftButton, deleteButton, lowerZxcvKeys, upperZxcvKeys, okButton);
    }

    /**
     * Picks the visible pad from the stored keyboard type. "numeric" and "alphanumeric" also show
     * a header for switching pads, "only_numeric" and "only_alphanumeric" remove the header, and
     * any other value hides both pads and the header. A failed read falls back to "numeric".
     */
    private void initHeader() throws FmcCodeException {
        LinearLayout header = (LinearLayout) findViewById(R.id.keyboardHeader);
        numericButton = (FmcKeyboardButton) header.findViewById(R.id.keyNumeric);
        alphaButton = (FmcKeyboardButton) header.findViewById(R.id.keyAlpha);

        String keyboardType;
        try {
            ClientConfiguration configuration = ConfigurationStore.loadConfiguration(false);
            keyboardType = configuration.getKeyboard();
        } catch (FmcInternalException e) {
            FmcLogManager.e( tag, "get Config failed: ", e);
            keyboardType = "numeric";
        }

        // INVISIBLE instead of GONE keeps the hidden pad's space, so switching pads does not
        // resize the view.
        alphaNumericKeyboard.setVisibility(keyboardType.equals("alphanumeric") || keyboardType.equals("only_alphanumeric") ? VISIBLE : INVISIBLE);
        numericKeyboard.setVisibility(keyboardType.equals("numeric") || keyboardType.equals("only_numeric") ? VISIBLE : INVISIBLE);

        boolean headerNeeded = keyboardType.equals("numeric") || keyboardType.equals("alphanumeric");
        header.setVisibility(headerNeeded ? VISIBLE : GONE);

        if (headerNeeded){
            boolean nmumericSelected = keyboardType.equals("alphanumeric");
            alphaButton.setSelected(nmumericSelected);
            numericButton.setSelected(keyboardType.equals("numeric"));

            View.OnClickListener headerButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each header button only tells the two pads apart by identity, so one
                    // listener serves both.
                    boolean nmumericSelected = v == numericButton;
                    if (nmumericSelected) {
                        alphaNumericKeyboard.setVisibility(INVISIBLE);
                        numericKeyboard.setVisibility(VISIBLE);
                        // Resets shift when leaving the letter pad, so it does not carry over to
                        // the next visit.
                        toLower();
                    } else {
                        alphaNumericKeyboard.setVisibility(VISIBLE);
                        numericKeyboard.setVisibility(INVISIBLE);
                    }

                    numericButton.setSelected(nmumericSelected);
                    alphaButton.setSelected(!nmumericSelected);

                    try {
                        // Saves the choice as the new keyboard type. A failure is only logged, and
                        // the pad switch made above stays in place.
                        ClientConfiguration configuration = ConfigurationStore.loadConfiguration(true);
                        configuration.setKeyboard(nmumericSelected ? "numeric" : "alphanumeric");
                        ConfigurationStore.saveConfiguration(configuration);
                    } catch (FmcInternalException | FmcCodeException e) {
                        FmcLogManager.e( tag, "get Config failed: ", e);
                    }
                }
            };

            numericButton.setOnClickListener(headerButtonListener);
            alphaButton.setOnClickListener(headerButtonListener);
        }
    }

    public void enableOnClickEffect(){
        this.enableClickEffects(this);
    }

    public void setCallbackListener(KeyboardView.OnKeyboardActionListener listener){
        this.keyboardActionListener = listener;
    }

    /**
     * Only records the request; the numeric keys are reordered in shuffledKeyboardButtons.
     */
    public void shuffleNumericButtons(){
        shuffled = true;
    }

    /**
     * Shuffles the ten digit keys of the numeric pad. Every key is cloned, the clones are
     * shuffled, and clone i is copied onto original key i, so the key views stay in place while
     * their content moves.
     */
    public void shuffledKeyboardButtons(){
        if(!shuffled)
            return;

        List<FmcKeyboardButton> original = new ArrayList<>();
        List<FmcKeyboardButton> clone = new ArrayList<>();

        for(int i=0; i < numericKeys.length; i++){
            int resourceID = this.getResources().getIdentifier("key" + Character.toUpperCase(numericKeys[i]), "id", this.getContext().getPackageName());
            // Searches only the numeric pad, so the digit row of the alphanumeric pad, which has
            // the same ids, is left unchanged.
            FmcKeyboardButton btn = numericKeyboard.findViewById(resourceID);
            original.add(btn);
            clone.add(btn.clone());
        }

        Collections.shuffle(clone);
        for(int i=0; i< numericKeys.length; i++){
            FmcKeyboardButton originalButton = original.get(i);
            FmcKeyboardButton cloneButton = clone.get(i);
            cloneButton.copyTo(originalButton);
        }
    }

    /**
     * Turns shift off by simulating a click on the shift button, and only while it is pressed.
     */
    public void toLower() {
        if(shiftButton.isClicked())
            shiftButton.performClick();
    }

    /**
     * Applies only to the ten digit keys of the numeric pad, not to the digit row of the
     * alphanumeric pad.
     */
    public void useImageForNumericButtons() {
        int[] resIds = new int[]{R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9, R.id.key0};
        for(int id : resIds)
            ((FmcKeyboardButton) numericKeyboard.findViewById(id)).useImage();
    }
}
