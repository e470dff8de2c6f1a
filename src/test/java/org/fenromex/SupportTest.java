/*
 * Tests the support chat, the knowledge base and the browser a news push opens. openFromMenu saves
 * a car, starts the app to MainActivity, clicks a menu item and builds the ActivityUseDesc it
 * started. waitFor then polls that screen for views found by tag, since its content arrives from
 * the server asynchronously. newsPush feeds a type-2 push straight into GcmListenerService and
 * returns the notifications posted, which the last two tests inspect.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.List;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.ui.activity.ActivityUseDesc;
import org.fenromex.ui.activity.PushBrowserActivity;
import org.fenromex.utils.helper.UseDescChatHelper;
import org.fenromex.utils.push.GcmListenerService;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The support chat and knowledge base (ActivityUseDesc, from MainActivity's menu) against the chat service's
 * stand-in (stubs/), and the in-app browser that a news push opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SupportTest {

    /**
     * Once per class, before any test, so the chat and knowledge base requests get answers.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    /** MainActivity with a saved car; its menu item opens ActivityUseDesc, which is returned once shown. */
    private static ActivityUseDesc openFromMenu(int itemId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyFinesUserData.saveCar(app,
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "", "", "", false, 0, ""), false);
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        // clickMenuItem fires the options item as a tap would; the started intent is only
        // recorded, so ActivityUseDesc is built from it below.
        shadowOf(main).clickMenuItem(itemId);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityUseDesc.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityUseDesc.class, next).setup().get();
    }

    /** Waits until the screen shows a view with the tag (and, when text is given, that text), and returns it. */
    private static View waitFor(Activity activity, String tag, String text) throws Exception {
        // Idles the main looper every 50 ms for up to 20 s of real time. With text given, any text
        // in the view's subtree may match, so a container is matched by a child's text.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            View view = activity.getWindow().getDecorView().findViewWithTag(tag);
            if (view != null && (text == null || CarFinesTest.texts(view, new ArrayList<>()).contains(text))) {
                return view;
            }
        }
        // On timeout the message lists every text on screen.
        throw new AssertionError(tag + " " + text + " was not shown: "
                + CarFinesTest.texts(activity.getWindow().getDecorView(), new ArrayList<>()));
    }

    @Test
    public void messageSentInChatComesBackInConversation() throws Exception {
        ActivityUseDesc chat = openFromMenu(R.id.action_hs_message);
        ((EditText) waitFor(chat, "eltebex_chat_input", null)).setText("Не вижу оплаченный штраф");
        waitFor(chat, "eltebex_chat_send", null).performClick();
        // Waits until the sent text appears in the message list.
        waitFor(chat, "eltebex_chat_messages", "Не вижу оплаченный штраф");
        UseDescChatHelper helper = UseDescChatHelper.Companion.getInstance(chat.getApplicationContext());
        // The flag is read from the helper instance for the application context.
        assertTrue(helper.isMessageSent());
    }

    @Test
    public void knowledgeBaseListsArticlesAndOpensOne() throws Exception {
        ActivityUseDesc kb = openFromMenu(R.id.action_help);
        View list = waitFor(kb, "eltebex_kb_content", "Почему штраф не найден");
        List<String> titles = CarFinesTest.texts(list, new ArrayList<>());
        // Exactly three texts in the list's subtree, counted by CarFinesTest.texts.
        assertEquals(3, titles.size());
        // Article rows carry tags with their id; 102 is the article whose title is checked next.
        list.findViewWithTag("eltebex_kb_article_102").performClick();
        waitFor(kb, "eltebex_kb_article_text", null);
        assertEquals("Почему штраф не найден",
                ((TextView) kb.getWindow().getDecorView().findViewWithTag("eltebex_kb_title")).getText().toString());
        // Back (the back callback that the screen registers) from the article returns to the list, not closing it.
        kb.onBackAction();
        // The list is back once article 101's row is shown again.
        waitFor(kb, "eltebex_kb_article_101", null);
        assertFalse(kb.isFinishing());
    }

    /** A news push as the messaging service gets it from the app's sender. */
    private static List<Notification> newsPush(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // Posting notifications needs this permission on recent Android.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle bundle = new Bundle();
        bundle.putString("from", "46611583152");
        bundle.putString("type", "2");
        bundle.putString("url", url);
        bundle.putString("message", "Изменения в КоАП");
        // The push is delivered straight to the service, bypassing the platform.
        Robolectric.buildService(GcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Idles once so a notification posted on the main looper is counted; there is no polling
        // here.
        ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newsPushOpensItsAddressInBrowser() throws Exception {
        String url = System.getProperty("fines.api.base") + "/news/koap.html";
        List<Notification> shown = newsPush(url);
        assertEquals(1, shown.size());
        Intent[] intents = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        // The last saved intent is the one the tap delivers.
        Intent open = intents[intents.length - 1];
        assertEquals(PushBrowserActivity.class.getName(), open.getComponent().getClassName());
        PushBrowserActivity browser = Robolectric.buildActivity(PushBrowserActivity.class, open).setup().get();
        // The shadow of the activity's webView reports the last URL loaded, which must equal the
        // push's url.
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void newsPushWithoutAddressShowsNothing() {
        // A push whose url is empty posts no notification.
        assertTrue(newsPush("").isEmpty());
    }
}
