package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import app.core.FinesHelper;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import main.java.org.reactivephone.ui.MyFinesRequestCarActivity;
import main.java.org.reactivephone.ui.MyFinesRequestDriverActivity;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Older fines request screens (reactivephone generation): a stored car's or driver's fines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyScreens4Test {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void resetFines() {
        FinesHelper.instance = null;
    }

    /** Waits until the screen's fines fragment shows its list (the stand-in server answers on its own threads). */
    private static String shownFines(androidx.fragment.app.FragmentActivity screen) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            Fragment fines = screen.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
            Fragment list = fines == null ? null : fines.getChildFragmentManager().findFragmentByTag("FinesListFragment");
            if (list != null && list.getView() != null) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return CarFinesTest.texts(fines.getView(), new ArrayList<>()).toString();
            }
        }
        throw new AssertionError("no fines list: " + CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()));
    }

    @Test
    public void requestCarShowsTheStoredCarsFines() throws Exception {
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "А123ВС", "77", "", false, 0, ""), false);
        MyFinesRequestCarActivity screen = Robolectric.buildActivity(MyFinesRequestCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFinesRequestCarActivity.class)
                        .putExtra("MyFinesCarPosition", 0)).setup().get();
        assertEquals(screen.getString(R.string.my_fines), String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
        assertEquals("Запрос штрафов на авто", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        String shown = shownFines(screen);
        assertTrue(shown, shown.contains("Превышение скорости"));
    }

    @Test
    public void requestDriverShowsTheStoredLicencesFines() throws Exception {
        MyFinesUserData.saveDriver(RuntimeEnvironment.getApplication(), DocInfoAdv.createDriver("7700123456", "Иван", -1));
        MyFinesRequestDriverActivity screen = Robolectric.buildActivity(MyFinesRequestDriverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFinesRequestDriverActivity.class)).setup().get();
        assertEquals("Запрос штрафов на водителя", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        String shown = shownFines(screen);
        assertTrue(shown, shown.contains("Непристёгнутый ремень безопасности"));
    }
}
