/*
 * Tests the numeric keyboard through PinForm, a minimal FormActivity that binds two PIN fields to
 * a KeyboardController and counts completions in done. The test clicks key views by id and reads
 * the fields back, covering masked digits, backspace, moving focus with the keyCancel id, and the
 * final completion that hides the keyboard.
 */
package com.ralvivia.freja.base.customviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.ScreenIds;
import app.common.ViewIds;
import common.FormActivity;

@RunWith(RobolectricTestRunner.class)
public class KeyboardControllerTest {

    public static class PinForm extends FormActivity {
        /**
         * Incremented by the action listener, so the test can count completions.
         */
        int done;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            actionListener = () -> done++;
            keyboardController = new KeyboardController(this);
            // Focus moves through the fields in the order the ids are given here.
            keyboardController.bindEditTexts(ViewIds.newPinInput, ViewIds.confirmPinInput);
        }

        @Override
        public int getScreenId() {
            return ScreenIds.setPin;
        }
    }

    @Test
    public void keysFillTheFocusedFieldDeleteRemovesOneAndDoneMovesOnThenCompletes() {
        PinForm form = Robolectric.buildActivity(PinForm.class).setup().get();
        PinEditText first = form.findViewById(ViewIds.newPinInput);
        PinEditText second = form.findViewById(ViewIds.confirmPinInput);

        // Keys 1, 2 and 3 followed by backspace leave two digits. The field shows one asterisk per
        // digit, while getPinBytes holds the values {1, 2}.
        for (int key : new int[]{ViewIds.numpadKey1, ViewIds.numpadKey2, ViewIds.numpadKey3, ViewIds.keyBackspace}) {
            form.findViewById(key).performClick();
        }
        assertEquals("**", first.getText().toString());
        assertArrayEquals(new byte[]{1, 2}, first.getPinBytes());

        // On the first field, the keyCancel key moves focus to the second field without
        // completing.
        form.findViewById(ViewIds.keyCancel).performClick();
        assertTrue(second.hasFocus());
        form.findViewById(ViewIds.numpadKey9).performClick();
        assertArrayEquals(new byte[]{9}, second.getPinBytes());
        assertEquals(0, form.done);

        // On the last field, the same key fires the listener once and hides the keyboard.
        form.findViewById(ViewIds.keyCancel).performClick();
        assertEquals(1, form.done);
        assertFalse(form.getKeyboardController().isKeyboardVisible());
    }
}
