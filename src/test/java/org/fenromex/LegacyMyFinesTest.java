package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.widget.Toolbar;
import app.core.FinesHelper;
import java.util.ArrayList;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.ui.MyFinesRequestActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The oldest generation's fines screens: one stored car's fines, and a fines answer shown in two tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyMyFinesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void resetFines() {
        FinesHelper.instance = null;
    }

    /** Waits until the screen shows the text (the stand-in server answers on its own threads). */
    private static String shownWith(Activity screen, String text) throws Exception {
        String shown = "";
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            shown = CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()).toString();
            if (shown.contains(text)) {
                return shown;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + shown);
    }

    @Test
    public void requestShowsTheStoredCarsFines() throws Exception {
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "А123ВС", "77", "", false, 0, ""), false);
        MyFinesRequestActivity screen = Robolectric.buildActivity(MyFinesRequestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFinesRequestActivity.class)
                        .putExtra("MyFinesCarPosition", 0)).setup().get();
        assertEquals("Мои штрафы", String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
        String shown = shownWith(screen, "Превышение скорости");
        assertTrue(shown, shown.contains("Несоблюдение требований дорожных знаков"));
    }
}
