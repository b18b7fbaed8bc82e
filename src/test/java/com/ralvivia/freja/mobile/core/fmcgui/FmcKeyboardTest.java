/*
 * Drives FmcKeyboard through Robolectric. showKeyboard saves a keyboard setting into the stored
 * configuration before the keyboard is created. It then builds a screen with one FmcEditText,
 * attaches the keyboard and focuses the field. The tests click key views found by pad id and key
 * id. They check typing, delete, the OK callback, one-shot shift, a shuffled digit pad and
 * switching pads from the header.
 */
package com.ralvivia.freja.mobile.core.fmcgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FmcKeyboardTest {

    private Activity activity;
    private FmcEditText pinField;
    /**
     * Collects the field text at each OK press, so a test can check both what was submitted and
     * how often.
     */
    private final List<String> okClicks = new ArrayList<>();

    /**
     * The caller's part, as an example (nothing in the app uses this keyboard yet): the stored
     * keyboard setting (null keeps the bundled one), a screen holding an FmcEditText, and the
     * keyboard appended under it.
     */
    private FmcKeyboard showKeyboard(final String keyboardSetting) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigurationStore.init(activity);
        // The default configuration is the base, so only the keyboard setting differs from the
        // bundle.
        final ClientConfiguration configuration = ConfigurationStore.loadDefaultConfiguration();
        if (keyboardSetting != null) {
            configuration.setKeyboard(keyboardSetting);
        }
        ConfigurationStore.saveConfiguration(configuration);

        final LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        pinField = new FmcEditText(activity, null);
        screen.addView(pinField);
        activity.setContentView(screen);

        // The OK listener reads the field at click time, so it records the text present when OK
        // was pressed.
        final FmcKeyboard keyboard = new FmcKeyboard(activity, v -> okClicks.add(pinField.getText().toString()), null);
        // Registered and then focused, so the key clicks below type into this field.
        keyboard.registerEditTexts(pinField);
        pinField.requestFocus();
        return keyboard;
    }

    private View key(final int pad, final int id) {
        // Keys are looked up inside a pad, since both pads can hold views with the same id, such
        // as key7 or keyDel.
        return activity.findViewById(pad).findViewById(id);
    }

    @Test
    public void digitKeysTypeIntoTheFieldDeleteRemovesAndOkSubmits() throws Exception {
        final FmcKeyboard keyboard = showKeyboard("only_numeric");
        assertTrue(keyboard.isVisible());

        // Typing 1, 9, 0 and then delete turns "190" into "19", which OK then submits.
        key(R.id.numericKeyboard, R.id.key1).performClick();
        key(R.id.numericKeyboard, R.id.key9).performClick();
        key(R.id.numericKeyboard, R.id.key0).performClick();
        key(R.id.numericKeyboard, R.id.keyDel).performClick();
        key(R.id.numericKeyboard, R.id.keyOk).performClick();

        assertEquals("19", pinField.getText().toString());
        assertEquals(Collections.singletonList("19"), okClicks);
        // With only_numeric there is no pad to switch to, and the header stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardHeader).getVisibility());
    }

    @Test
    public void shiftTypesOneCapitalThenFallsBackToLowerCase() throws Exception {
        showKeyboard("only_alphanumeric");

        // The keys q, shift, q, m give "qQm", so shift capitalises only the next letter. The 7 is
        // then typed and removed by delete, leaving "qQm".
        key(R.id.alphaNumericKeyboard, R.id.keyQ).performClick();
        key(R.id.alphaNumericKeyboard, R.id.keyShift).performClick();
        key(R.id.alphaNumericKeyboard, R.id.keyQ).performClick();
        key(R.id.alphaNumericKeyboard, R.id.keyM).performClick();
        key(R.id.alphaNumericKeyboard, R.id.key7).performClick();
        key(R.id.alphaNumericKeyboard, R.id.keyDel).performClick();

        assertEquals("qQm", pinField.getText().toString());
    }

    @Test
    public void shuffledDigitPadHoldsEachDigitOnceAndTypesWhatItShows() throws Exception {
        final FmcKeyboard keyboard = showKeyboard("numeric");
        keyboard.shuffleNumericButtons();
        keyboard.setVisible(true);

        final List<Character> digits = new ArrayList<>();
        final StringBuilder shown = new StringBuilder();
        final ViewGroup pad = activity.findViewById(R.id.numericKeyboard);
        for (int row = 0; row < pad.getChildCount(); row++) {
            final ViewGroup keys = (ViewGroup) pad.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                final FmcKeyboardButton button = (FmcKeyboardButton) keys.getChildAt(i);
                // Keys with a negative code are skipped; the others carry their character as the
                // code.
                if (button.getCode() >= 0) {
                    digits.add((char) button.getCode());
                    shown.append(button.getText());
                    button.performClick();
                }
            }
        }
        Collections.sort(digits);
        // Sorting shows that each digit from 0 to 9 sits on exactly one key after the shuffle.
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", digits.toString());
        // The typed text must equal the labels in reading order, so each label matches the
        // character its key types.
        assertEquals(shown.toString(), pinField.getText().toString());
    }

    @Test
    public void bundledSettingShowsSwitchableDigitsAndTheHeaderStoresTheChoice() throws Exception {
        showKeyboard(null);
        // The bundled setting starts on digits, with the letter pad INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.numericKeyboard).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.alphaNumericKeyboard).getVisibility());

        activity.findViewById(R.id.keyAlpha).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.alphaNumericKeyboard).getVisibility());
        assertTrue(activity.findViewById(R.id.keyAlpha).isSelected());
        assertFalse(activity.findViewById(R.id.keyNumeric).isSelected());
        // The choice made in the header is written back to the stored configuration as
        // "alphanumeric".
        assertEquals("alphanumeric", ConfigurationStore.loadConfiguration(true).getKeyboard());
    }
}
