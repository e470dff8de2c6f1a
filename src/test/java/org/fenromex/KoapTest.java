/*
 * Drives the KoAP reference screens under Robolectric and checks what a user sees in them: the
 * rules list and a chapter's page, the article search, and a region's police phones. Each test
 * builds its activity through the full lifecycle and idles the main looper so posted work runs. It
 * then reads views and adapters directly. Moving to a next screen is checked by taking the intent
 * the click started from the shadow application, then building the target activity from that same
 * intent so its extras arrive as in the app.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import app.core.Fine;
import app.core.GibddPhonesBinding;
import org.fenromex.data.items.koap.Region;
import org.fenromex.ui.activity.pdd.GibddPhones;
import org.fenromex.ui.activity.pdd.ReferenceCategoryForm;
import org.fenromex.ui.activity.pdd.PddListForm;
import org.fenromex.ui.activity.pdd.ShowHttpPagesForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The KoAP tab's reference screens: the traffic rules' chapters and their pages, the KoAP search. */
@RunWith(RobolectricTestRunner.class)
public class KoapTest {

    @Test
    public void rulesListTheirChaptersAndAChapterOpensItsText() throws Exception {
        PddListForm rules = Robolectric.buildActivity(PddListForm.class).setup().get();
        ListView chapters = rules.findViewById(R.id.ListView_pdd);
        // Idles the looper so the adapter filled by posted work is in place before the count is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(chapters.getAdapter().getCount() > 1);
        assertTrue(chapters.getAdapter().getItem(0).toString().startsWith("1. "));

        // Builds a row view for position 0 and clicks it with id 0, the way a tap on the first
        // chapter reaches the list's click listener.
        chapters.performItemClick(chapters.getAdapter().getView(0, null, chapters), 0, 0);
        // Takes the intent the click started off the shadow application's queue, so a later call
        // would not see it again.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowHttpPagesForm.class.getName(), next.getComponent().getClassName());
        ShowHttpPagesForm page = Robolectric.buildActivity(ShowHttpPagesForm.class, next).setup().get();
        WebView text = null;
        // Spins the looper without sleeping until the WebView exists or five seconds pass; on
        // timeout text stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 5000; text == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            text = page.findViewById(R.id.webView);
        }
        assertEquals("file:///android_asset/httppages/pdd1.html", shadowOf(text).getLastLoadedUrl());
        // Opens the same asset the page loaded; read() returns -1 on an empty stream, so this
        // proves the file exists and has content.
        try (java.io.InputStream in = page.getAssets().open("httppages/pdd1.html")) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void searchFindsAnArticleByAWordInIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferenceCategoryForm.class).putExtra("ReferenceCategory", 1);
        ReferenceCategoryForm reference = Robolectric.buildActivity(ReferenceCategoryForm.class, intent).setup().get();
        Toolbar toolbar = reference.findViewById(R.id.toolbar);
        android.view.MenuItem search = null;
        // The search item is added to the toolbar menu after setup, so the looper is polled for up
        // to five seconds until it appears.
        for (long end = System.currentTimeMillis() + 5000; search == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            search = toolbar.getMenu().findItem(R.id.action_search);
        }
        SearchView field = (SearchView) search.getActionView();
        ListView found = reference.findViewById(R.id.ListView_region);

        // Passing false changes the query without submitting it, so only text-change handling
        // filters the list.
        field.setQuery("превышение", false);
        ShadowLooper.idleMainLooper();
        boolean article = false;
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            Object item = found.getAdapter().getItem(i);
            // The instanceof check skips items of other types without a cast failure, and |= keeps
            // true once any row matches.
            article |= item instanceof Fine && ((Fine) item).article.equals("12.9 ч.2");
        }
        assertTrue(article);

        // An unknown word: the code reports it to analytics only and shows an empty list (it has no message of its own).
        field.setQuery("абракадабра", false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void aRegionListsItsPolicePhones() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferenceCategoryForm.class).putExtra("ReferenceCategory", 3);
        ReferenceCategoryForm reference = Robolectric.buildActivity(ReferenceCategoryForm.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ListView regions = reference.findViewById(R.id.ListView_region);
        // The first row of the region list is expected to be this region.
        assertEquals("Республика Адыгея", ((Region) regions.getAdapter().getItem(0)).name);

        regions.performItemClick(regions.getAdapter().getView(0, null, regions), 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GibddPhones.class.getName(), next.getComponent().getClassName());
        GibddPhonesBinding phones = Robolectric.buildActivity(GibddPhones.class, next).setup().get().binding;
        assertEquals("112", phones.gibddPhoneText1.getText().toString());
        assertEquals("102", phones.gibddPhoneText2.getText().toString());
        // GONE, not INVISIBLE: the third call button is hidden and takes no space, as only two
        // phone fields are filled.
        assertEquals(View.GONE, phones.gibddCallButton3.getVisibility());
    }
}
