/*
 * Drives the payment history screen under Robolectric against the fines server that
 * FinesServerListener starts, and checks the list of paid fines and the receipt reached from it.
 * history() builds ActivityHistory with a "from" extra, then runs the main looper until the fines
 * list turns visible, so both tests start from a loaded list. The first test reads fine ids from
 * the adapter and the texts the rows show. The second clicks the receipt button, builds the
 * activity that click started, and polls the PDF file it writes. Every wait gives up after 20
 * seconds with an AssertionError.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.PaidFinesAdapter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.fines.ActivityHistory;
import org.fenromex.ui.activity.fines.ActivityPayInfo;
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
        // Calls the listener's run-start hook directly, once per class, so the server is running
        // before the first screen sends a request.
        new FinesServerListener().testRunStarted(null);
    }

    /**
     * Collects the text of every TextView under view, depth first in child order, so a test can
     * look for a label without knowing which row or widget shows it; views that are neither
     * TextView nor ViewGroup add nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /** Opens the payment history and waits for its list. */
    private static RecyclerView history() throws Exception {
        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHistory.class).putExtra("from", "Профиль")).setup().get();
        RecyclerView list = history.findViewById(R.id.finesList);
        // Polls every 50 ms while the list is hidden, which it stays until the server's answer
        // arrives; each pass runs the main looper so the posted callbacks that show the list can
        // run. The deadline is 20 000 ms after the first check.
        for (long end = System.currentTimeMillis() + 20000; list.getVisibility() != View.VISIBLE; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the history was not shown");
            ShadowLooper.idleMainLooper();
        }
        // One more looper pass after the list turns visible lets the adapter bind its rows before
        // the tests read them.
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void historyListsThePaidFines() throws Exception {
        RecyclerView list = history();
        List<String> ids = new ArrayList<>();
        // Ids are read from the adapter's data rather than from the rows, so this check does not
        // depend on which rows were laid out.
        for (MyFineInfo fine : ((PaidFinesAdapter) list.getAdapter()).history.fines) ids.add(fine.getGisId());
        // Exactly one paid fine is expected; an extra or a missing fine fails here.
        assertEquals(List.of("18810177230000000044"), ids);
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        // The message carries every collected text, so a failure shows what the rows did display.
        assertTrue(shown.toString(), shown.contains("Оплачен"));
    }

    @Test
    public void paidFinesReceiptIsLoadedByThePayInfoScreen() throws Exception {
        // The click only records an intent: the shadow application keeps it instead of starting
        // the activity, so the next line fetches it and the test builds the pay-info screen
        // itself.
        history().findViewById(R.id.receiveCheck).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityPayInfo.class.getName(), next.getComponent().getClassName());
        ActivityPayInfo payInfo = Robolectric.buildActivity(ActivityPayInfo.class, next).setup().get();
        // The screen writes the receipt's PDF to its file and renders it (the host has no PDF renderer).
        File receipt = new File(payInfo.getFilesDir(), "fine_receipt.pdf");
        // Waits while the file is absent or empty, since File.length() returns 0 in both cases,
        // running the looper every 50 ms; on timeout the error lists the screen's texts through
        // CarFinesTest.texts, so any error message the screen shows is reported.
        for (long end = System.currentTimeMillis() + 20000; receipt.length() == 0; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no receipt: " + CarFinesTest.texts(payInfo.getWindow().getDecorView(), new ArrayList<>()));
            }
            ShadowLooper.idleMainLooper();
        }
        // ISO-8859-1 maps every byte to one char, so the binary PDF reads back without decoding
        // errors and both the "%PDF" header and the UIN text can be matched as plain substrings.
        String pdf = new String(Files.readAllBytes(receipt.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("UIN 18810177230000000044"));
        // The error view being GONE shows the screen took its success path, not merely that some
        // file appeared.
        assertEquals(View.GONE, payInfo.findViewById(R.id.error).getVisibility());
    }
}
