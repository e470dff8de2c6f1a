/*
 * Robolectric test that picks the second A/B variation with the variation screen's radio button
 * and checks that the choice persists. Clearing ABTest.currentVariation drops the choice held in
 * memory, so the second read has to come from storage. A freshly built screen must then show the
 * same button checked.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import org.fenromex.ui.activity.ActivityVariation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnevik.analytics_lib.ABTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The A/B variation chosen on the variation screen is the one that the app reads after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AbTestTest {

    @Test
    public void theVariationSetIsReadBackAfterARestart() {
        ActivityVariation screen = Robolectric.buildActivity(ActivityVariation.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.rbAbTestSecond)).setChecked(true);
        assertEquals(ABTest.Variation.Test2, MyApplication.getVariation(screen));

        // Without this reset getVariation would return the value held in memory and the test would
        // never read storage.
        ABTest.currentVariation = null; // a new process reads the stored variation
        assertEquals(ABTest.Variation.Test2, MyApplication.getVariation(RuntimeEnvironment.getApplication()));
        ActivityVariation again = Robolectric.buildActivity(ActivityVariation.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rbAbTestSecond)).isChecked());
    }
}
