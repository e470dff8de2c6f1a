package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.PaidFinesAdapter;
import java.util.ArrayList;
import java.util.List;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.fines.ActivityHistory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The payment history screen, answered by the stand-in fines server (stubs/) from its paid fines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentHistoryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    @Test
    public void historyListsThePaidFines() throws Exception {
        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHistory.class).putExtra("from", "Профиль")).setup().get();
        RecyclerView list = history.findViewById(R.id.finesList);
        for (long end = System.currentTimeMillis() + 20000; list.getVisibility() != View.VISIBLE; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the history was not shown");
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        List<String> ids = new ArrayList<>();
        for (MyFineInfo fine : ((PaidFinesAdapter) list.getAdapter()).history.fines) ids.add(fine.getGisId());
        assertEquals(List.of("18810177230000000044"), ids);
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        assertTrue(shown.toString(), shown.contains("Оплачен"));
    }
}
