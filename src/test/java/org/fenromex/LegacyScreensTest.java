package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import common.PollPrefs;
import main.java.org.fenromex.ui.ConsultantActivity;
import main.java.org.fenromex.ui.PollNotPayActivity_;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Screens of the app's older version that have no current twin, each opened with the input its intent builder takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Test
    public void consultantArticleLoadsItsAddressBehindTheProgress() {
        String url = System.getProperty("fines.api.base") + "consultant/article#st12.9";
        ConsultantActivity screen = Robolectric.buildActivity(ConsultantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultantActivity.class).putExtra("url", url)).setup().get();
        assertEquals("Консультант", screen.getSupportActionBar().getTitle().toString());
        WebView web = screen.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void pollOtherReasonFollowsItsTextAndClosingResetsThePoll() {
        PollPrefs prefs = new PollPrefs(RuntimeEnvironment.getApplication());
        prefs.pollPending().put(true);
        prefs.pollReady().put(true);
        ActivityController<PollNotPayActivity_> controller = Robolectric.buildActivity(PollNotPayActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PollNotPayActivity_.class).putExtra("from", "Штраф")).setup();
        PollNotPayActivity_ screen = controller.get();
        CheckBox other = screen.findViewById(R.id.pollOtherCheck);
        TextView otherText = screen.findViewById(R.id.pollOtherText);
        otherText.setText("Жду скидку");
        assertTrue(other.isChecked());
        otherText.setText("");
        assertFalse(other.isChecked());
        screen.findViewById(R.id.send).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(prefs.pollPending().get());
        assertFalse(prefs.pollReady().get());
    }
}
