/*
 * Exercises flag reading against the Robolectric application's "flags" shared preferences. It
 * covers memoized config flags, a boolean reader that falls back to its default, and a string flag
 * whose cached value changes only after a content-observer notification on the package's flag URI.
 * Each test reads committed values back through fresh reader or flag objects built on the same
 * preference file.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlagsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("flags", Context.MODE_PRIVATE);

    @Test
    public void configFlagsSupplyOneMemoizedSet() {
        ConfigFlags flags = new ConfigFlags();
        // assertSame shows that get() hands back one memoized set instead of building a new one on
        // each call.
        assertSame(flags.get(), flags.get());
        assertTrue(ConfigFlags.refresh());
        // With nothing overridden, both config flags and the shared state read false.
        assertFalse(ConfigFlags.getFlagA() || ConfigFlags.getFlagB() || SharedState.isEnabled());
    }

    @Test
    public void booleanPreferenceFallsBackToDefault() throws Exception {
        assertEquals(true, new BooleanPrefReader(prefs, "b", true).call());
        // commit() writes synchronously, so the new reader on the next line sees false instead of
        // its true default.
        prefs.edit().putBoolean("b", false).commit();
        assertEquals(false, new BooleanPrefReader(prefs, "b", true).call());
    }

    @Test
    public void stringFlagReadsPreferencesAgainAfterASettingsChange() {
        FlagFactory factory = new FlagFactory(prefs);
        PhenotypeStringFlag flag = new PhenotypeStringFlag(factory, "s", "default");
        assertEquals("default", flag.get());

        Uri uri = FlagUris.forPackage(context.getPackageName());
        context.getContentResolver().registerContentObserver(uri, true, new SettingsObserver(factory, null));
        prefs.edit().putString("s", "stored").commit();
        // Right after the commit, the flag still returns its cached default. Only once
        // notifyChange reaches the SettingsObserver registered on the same URI does get() return
        // the stored value.
        assertEquals("default", flag.get());
        context.getContentResolver().notifyChange(uri, null);
        assertEquals("stored", flag.get());
    }

    @Test
    public void stringFlagStoredAsAnotherTypeKeepsItsDefault() {
        // An int stored under the string flag's key makes readFromPreferences yield null, and
        // get() then falls back to the default.
        prefs.edit().putInt("s", 1).commit();
        PhenotypeStringFlag flag = new PhenotypeStringFlag(new FlagFactory(prefs), "s", "default");
        assertNull(flag.readFromPreferences(prefs));
        assertEquals("default", flag.get());
    }

    @Test
    public void measurementFlagsKeepTheirDefaults() {
        // The campaign check reports false even though the flag's own default value is true, and
        // the id flag's default is zero.
        assertFalse(new MeasurementFlags().isLastDeepLinkReferrerCampaignEnabled());
        assertEquals(true, MeasurementFlags.lastDeepLinkReferrerFlag.get());
        assertEquals(0L, MeasurementFlags.deepLinkReferrerIdFlag.get());
    }
}
