/*
 * Follows one fine from the car check to its details, its payment and its article, and looks fines
 * up by decree number, all against the local fines server. openFromCarList fills the car form,
 * opens the list the check starts and taps the discounted fine's row; most tests then work on the
 * details screen it returns. nextStarted waits for the next started activity, and find searches a
 * view tree depth first; both are shared helpers.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import app.core.FinesHelper;
import java.util.List;
import java.util.concurrent.TimeUnit;
import main.java.org.fenromex.ui.ActivityFinesRequestAuto_;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.fines.ActivityFineByOrder;
import org.fenromex.ui.activity.fines.ActivityFineNotFound;
import org.fenromex.ui.activity.fines.FinesPay;
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2;
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity;
import org.fenromex.ui.activity.pdd.FinesForm;
import org.fenromex.ui.fragments.MyFinesListTabFragment;
import org.fenromex.utils.rest.RphApi;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** A fine of the stand-in server (stubs/): its details, paying it, and finding it by decree number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FineDetailsTest {

    private static final String DISCOUNTED = "18810177230000000022"; // 500 ₽, 50% off in the stand-in's table

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void freshHelper() {
        // Clears the static helper left by an earlier test in the same JVM.
        FinesHelper.instance = null;
    }

    /** Idles the main looper until an activity is started, and returns its intent. */
    private static Intent nextStarted() throws Exception {
        // Polls for up to 20 s in 50 ms steps, idling the main looper each time so that a start
        // posted from a callback gets recorded.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("no activity was started");
    }

    /** Checks the car 77АА123456, opens its list and taps the discounted fine's row. */
    private static MyFinesDetailsActivity openFromCarList() throws Exception {
        // The generated subclass ActivityFinesRequestAuto_ is what gets built, but its fields are
        // reached through the base type.
        main.java.org.fenromex.ui.ActivityFinesRequestAuto form = Robolectric.buildActivity(ActivityFinesRequestAuto_.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFinesRequestAuto_.class)).setup().get();
        form.carNumberField.setText("А123ВС");
        form.regionField.setText("77");
        form.stsNumberField.setText("77АА123456");
        // The check button starts the car's list; nextStarted waits for that start.
        form.findViewById(R.id.btnCheck).performClick();
        MyFinesCarListActivity2 list = Robolectric.buildActivity(MyFinesCarListActivity2.class, nextStarted()).setup().get();
        MyFinesListTabFragment fragment = null;
        // Loops until the fragment exists and has a view. The timeout is checked before each idle,
        // so a list that never appears fails with its own message.
        for (long end = System.currentTimeMillis() + 20000; fragment == null || fragment.getView() == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the car's fines list was not shown");
            ShadowLooper.idleMainLooper();
            fragment = (MyFinesListTabFragment) list.getSupportFragmentManager().findFragmentByTag("MyFinesListTabFragment");
        }
        // Gives one second of looper time for posts delayed after the view was made, before the
        // rows are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ExpandableListView rows = find(fragment.getView(), ExpandableListView.class);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        // Walks every group and child of the adapter, matching the fine by its GIS id rather than
        // by a fixed row.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                Object item = adapter.getChild(group, child);
                if (item instanceof MyFineInfo && DISCOUNTED.equals(((MyFineInfo) item).getGisId())) {
                    // performItemClick takes a flat position, so the packed group/child pair is
                    // turned into a row index that also counts the group header rows.
                    int flat = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    rows.performItemClick(null, flat, 0);
                    Intent details = nextStarted();
                    assertEquals(MyFinesDetailsActivity.class.getName(), details.getComponent().getClassName());
                    return Robolectric.buildActivity(MyFinesDetailsActivity.class, details).setup().get();
                }
            }
        }
        throw new AssertionError("the fine " + DISCOUNTED + " is not in the car's list");
    }

    /**
     * Searches depth first in pre-order with the root included, and returns the first view of the
     * type, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void detailsShowAmountAndDiscount() throws Exception {
        MyFinesDetailsActivity details = openFromCarList();
        assertEquals(DISCOUNTED, ((MyFineInfo) details.getIntent().getParcelableExtra("fineInfo")).getGisId());
        // The amount shown is the discounted 250 ₽, which is 500 ₽ less 50%; the old amount and
        // the percentage are shown beside it.
        assertEquals("250 ₽", details.binding.tvAmount.getText().toString());
        assertEquals("500 ₽", details.binding.tvOldAmount.getText().toString());
        assertEquals("-50%", details.binding.tvSaleSize.getText().toString());
    }

    @Test
    public void payingOpensThePaymentPageOfThatFine() throws Exception {
        MyFinesDetailsActivity details = openFromCarList();
        details.binding.payButton.performClick();
        Intent pay = nextStarted();
        assertEquals(FinesPay.class.getName(), pay.getComponent().getClassName());
        // The payment start carries only this fine's id and the discounted amount, without the
        // currency sign.
        assertEquals(List.of(DISCOUNTED), pay.getStringArrayListExtra("fineIds"));
        assertEquals("250", pay.getStringExtra("amount"));
        // Google Pay's stand-in answers not ready; the page is then posted with the device id and the fine.
        FinesPay page = Robolectric.buildActivity(FinesPay.class, pay).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The loop header has no condition: a loaded page breaks out, and the timeout is checked
        // after each look, so a page that arrives on the last pass still counts.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
            if (loaded != null) {
                // The posted HTML must target the payment path and name the fine being paid.
                assertTrue(loaded.data, loaded.data.contains("/payment/?app"));
                assertTrue(loaded.data, loaded.data.contains(DISCOUNTED));
                break;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("the payment page was not loaded");
        }
    }

    @Test
    public void successPageThenPaidFinesMarkTheFinePaid() throws Exception {
        MyFinesDetailsActivity details = openFromCarList();
        details.binding.payButton.performClick();
        FinesPay page = Robolectric.buildActivity(FinesPay.class, nextStarted()).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The shadow WebView fetches no page, so the client's callbacks are called here directly,
        // in the order a real load would use.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page reports the success address: a new receipt is counted.
        String success = RphApi.getDomainFines(page, "https://%s/payment/successful") + "?pid=1";
        client.onPageStarted(web, success, null);
        client.onPageFinished(web, success);
        // One success page yields a receipt_new_count of 1 in the FinesPay preferences.
        assertEquals(1, page.getSharedPreferences("FinesPay", 0).getInt("receipt_new_count", 0));
        // Then it asks the app to take the paid fines, which the app reads from the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "finesapp://fines_paid"));
        assertEquals("PF.getPaidFines()", shadowOf(web).getLastEvaluatedJavascript());
        // The callback is fed the JSON array that the page script would return. The details
        // screen, still alive underneath, then swaps its pay block for the paid block.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("[\"" + DISCOUNTED + "\"]");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, details.binding.payLayout.getVisibility());
        assertEquals(View.VISIBLE, details.binding.paidInfoLayout.getVisibility());
    }

    @Test
    public void articleLinkOpensTheArticle() throws Exception {
        openFromCarList().binding.tvArticleLink.performClick(); // the fine's "12.16.1 →"
        Intent article = nextStarted();
        assertEquals(FinesForm.class.getName(), article.getComponent().getClassName());
        assertEquals(List.of(6), article.getIntegerArrayListExtra("finesId")); // "12.16 ч.1" in koap_fines.json
        FinesForm form = Robolectric.buildActivity(FinesForm.class, article).setup().get();
        // The form's text must include the article's wording; it is awaited through
        // DocumentsTest.waitFor.
        DocumentsTest.waitFor(form.getWindow().getDecorView(), s -> s.contains("предписанных дорожными знаками"));
    }

    private static Intent searchDecree(String number) throws Exception {
        ActivityFineByOrder search = Robolectric.buildActivity(ActivityFineByOrder.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFineByOrder.class)).setup().get();
        // Types the number into the search form and returns the start that its search button
        // makes.
        search.binding.etFindFine.setText(number);
        search.binding.searchButton.performClick();
        return nextStarted();
    }

    @Test
    public void decreeNumberFindsItsFine() throws Exception {
        Intent found = searchDecree("18810177230000000033");
        assertEquals(MyFinesDetailsActivity.class.getName(), found.getComponent().getClassName());
        MyFinesDetailsActivity details = Robolectric.buildActivity(MyFinesDetailsActivity.class, found).setup().get();
        // A decree found by number opens the details screen straight away, with its full amount.
        assertEquals("1000 ₽", details.binding.tvAmount.getText().toString());
    }

    @Test
    public void unknownDecreeNumberIsNotFound() throws Exception {
        Intent notFound = searchDecree("18810177230000009999");
        assertEquals(ActivityFineNotFound.class.getName(), notFound.getComponent().getClassName());
        // The number that was not found is passed on as orderNumber to the not-found screen.
        assertEquals("18810177230000009999", notFound.getStringExtra("orderNumber"));
    }
}
