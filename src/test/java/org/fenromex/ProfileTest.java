/*
 * Exercises sign-in by e-mail code, the theme choice, the ready-made avatar and the push settings
 * against ProfileServer, driving the Compose screens through their semantics trees. signedOut
 * resets process-wide statics before each test so that an earlier test's Application, activities
 * or profile do not leak into it. nodes walks every Compose root under a view, and click, type and
 * allText build on it; each first flushes Compose state and runs the looper through idle. waitFor
 * and dialog poll with that same idle step for up to 20 seconds. codeSheetFromProfileTab carries
 * the sign-in up to the code sheet that both sign-in tests continue from.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.profile.Profile;
import org.fenromex.stubserver.ProfileServer;
import org.fenromex.ui.activity.ActivityProfileSettings;
import org.fenromex.ui.activity.ActivityPushSettings;
import org.fenromex.ui.activity.ActivitySettings;
import org.fenromex.ui.activity.MainActivity;
import org.fenromex.ui.dialogs.BottomDialogDefImages;
import org.fenromex.utils.helper.ProfileHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile tab's sign-in by e-mail, the theme and the push settings, answered by the stand-in server (stubs/:
 * ProfileServer inside FinesServer). The Compose screens are driven through their semantics (texts, clicks, text input).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    /**
     * The same address both requests the code and reads the issued code back from ProfileServer,
     * so the two lookups must use this one constant.
     */
    private static final String MAIL = "driver@example.ru";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class, before any screen sends a request.
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void signedOut() throws Exception {
        // Lifecycle keeps the first Application in a static view model factory; each Robolectric test has its own.
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Clearing the static lets the next AndroidViewModelFactory lookup build a factory bound
        // to this test's Application.
        factory.set(null, null);
        // AppCompat recreates every activity it has seen on a night mode change; earlier tests leave theirs undestroyed.
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The collection is emptied in place, so AppCompat keeps the same collection object it
        // already holds.
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        // The helper is one instance for the process: start each test signed out.
        ProfileHelper.Companion.getInstance(RuntimeEnvironment.getApplication()).clearProfile(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper after sending Compose's pending state changes (its global snapshot manager, started once per
     * process, posts them to the first test's main thread handler).
     */
    private static void idle() {
        // Sends pending snapshot writes first; without this, state changed on this thread might
        // not reach recomposition before the looper runs, and the tree would still show the old
        // state.
        Snapshot.Companion.sendApplyNotifications();
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before every idle pass, so a condition that already holds costs
        // one final idle only; on timeout the given description becomes the error message.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            idle();
        }
        // One last idle after success lets work triggered by the change settle before the caller
        // reads the tree.
        idle();
    }

    private static void semantics(View view, List<SemanticsNode> out) {
        // A Compose host view exposes its semantics owner through RootForTest; recursion still
        // continues into its children, so Compose roots nested deeper in the hierarchy are
        // collected as well.
        if (view instanceof RootForTest) walk(((RootForTest) view).getSemanticsOwner().getRootSemanticsNode(), out);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) semantics(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void walk(SemanticsNode node, List<SemanticsNode> out) {
        // Pre-order, so a node always comes before its descendants in out.
        out.add(node);
        for (SemanticsNode child : node.getChildren()) walk(child, out);
    }

    private static List<SemanticsNode> nodes(View root) {
        // Flushes state before walking, so every helper built on nodes sees the tree after the
        // latest change.
        idle();
        List<SemanticsNode> out = new ArrayList<>();
        semantics(root, out);
        return out;
    }

    private static String text(SemanticsNode node) {
        StringBuilder text = new StringBuilder();
        // Text entries and editable text are joined with spaces: a node with Text entries "A" and
        // "B" and no editable text yields "A B ".
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (texts != null) for (AnnotatedString t : texts) text.append(t.getText()).append(' ');
        AnnotatedString editable = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getEditableText());
        if (editable != null) text.append(editable.getText());
        return text.toString();
    }

    private static String allText(View root) {
        StringBuilder all = new StringBuilder();
        // A '|' marks each node boundary, so failure messages show which texts belong to one node.
        for (SemanticsNode node : nodes(root)) all.append(text(node)).append('|');
        return all.toString();
    }

    /** Clicks the clickable node that shows this text (the node itself or the nearest clickable parent). */
    private static void click(View root, String label) {
        for (SemanticsNode node : nodes(root)) {
            // Matching is by substring, so a label inside a longer text also matches; nodes are
            // tried in tree order.
            if (!text(node).contains(label)) continue;
            // Climbs through parents because the node that shows a text is often not clickable
            // itself; the first ancestor with an onClick action is invoked and the method returns,
            // so only one action ever fires.
            for (SemanticsNode n = node; n != null; n = n.getParent()) {
                AccessibilityAction<Function0<Boolean>> onClick =
                        SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsActions.INSTANCE.getOnClick());
                if (onClick != null && onClick.getAction() != null) {
                    onClick.getAction().invoke();
                    // Only the looper runs here; the next nodes() call flushes any snapshot state
                    // the click changed.
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        // Reached when no node contains the label or no node containing it has a clickable
        // ancestor; the message dumps all text.
        throw new AssertionError("nothing clickable shows \"" + label + "\": " + allText(root));
    }

    /** Types into the first text field of the view. */
    private static void type(View root, String value) {
        for (SemanticsNode node : nodes(root)) {
            AccessibilityAction<Function1<AnnotatedString, Boolean>> setText =
                    SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText());
            // The first node in tree order with a SetText action takes the value, so only a
            // screen's first field can be filled this way.
            if (setText != null && setText.getAction() != null) {
                // Empty span and paragraph lists make this a plain string with no styling.
                setText.getAction().invoke(new AnnotatedString(value, Collections.emptyList(), Collections.emptyList()));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no text field: " + allText(root));
    }

    private static View dialog(FragmentActivity activity, String tag) throws InterruptedException {
        // Waits for both the fragment and its view, because a dialog fragment can be found by tag
        // before its view exists, and the semantics walk needs the view.
        waitFor(tag + " was not shown", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** MainActivity on its profile tab (a saved car lets the start go to MainActivity), the code sheet opened from there. */
    private static MainActivity codeSheetFromProfileTab() throws Exception {
        // The car is written through MyFinesUserData, the store the app reads at start.
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "", "", "", false, 0, ""), false);
        // get(1) takes the second activity that StartApp.start returns; the cast requires it to be
        // MainActivity.
        MainActivity main = (MainActivity) StartApp.start(StartApp.launchIntent(null)).get(1);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.action_profile);
        // Running the looper lets the tab switch commit the profile fragment into rootLayout
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        click(profile.getView(), main.getString(R.string.ActivityProfileEnter));
        View mailSheet = dialog(main, "BottomDialogRestore");
        type(mailSheet, MAIL);
        click(mailSheet, main.getString(R.string.common_enter));
        // The code sheet appearing means the e-mail request was answered, so the issued code can
        // be read next.
        dialog(main, "BottomDialogInputCode");
        // A null here means no code was issued for this address.
        assertNotNull("the server issued no code", ProfileServer.issuedCode(MAIL));
        return main;
    }

    @Test
    public void signingInWithTheIssuedCodeLoadsTheProfileKeptForTheAddress() throws Exception {
        MainActivity main = codeSheetFromProfileTab();
        View codeSheet = dialog(main, "BottomDialogInputCode");
        // Types exactly the code the server issued, so the sign-in can only succeed if the app
        // passes the typed value on.
        type(codeSheet, ProfileServer.issuedCode(MAIL));
        click(codeSheet, main.getString(R.string.CommonContinue));
        ProfileHelper helper = ProfileHelper.Companion.getInstance(main);
        // The profile arrives asynchronously after the code is accepted; its mail field matching
        // MAIL is the signal polled for.
        waitFor("the profile was not loaded", () -> MAIL.equals(helper.getProfile().getMail()));
        Profile profile = helper.getProfile();
        // Birthday and scores are the values the server keeps for MAIL, so a profile loaded only
        // in part fails here.
        assertEquals("12.04.1985", profile.getBirthday());
        assertEquals(120, profile.getScores());
        assertFalse(helper.getToken().isEmpty());
        // The profile tab now shows the bonus scores in place of the sign-in form.
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.rootLayout).getView();
        // Polls the tab's text because the tab recomposes only after the profile arrives; "120" is
        // the same scores value asserted above.
        waitFor("the bonus was not shown", () -> allText(tab).contains("120"));
        assertFalse(allText(tab).contains(main.getString(R.string.ActivityProfileEnter)));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        MainActivity main = codeSheetFromProfileTab();
        View codeSheet = dialog(main, "BottomDialogInputCode");
        String issued = ProfileServer.issuedCode(MAIL);
        // Chooses a code that differs from the issued one: if the server issued "000000", "111111"
        // is typed, otherwise "000000".
        type(codeSheet, issued.equals("000000") ? "111111" : "000000");
        click(codeSheet, main.getString(R.string.CommonContinue));
        // The refusal is looked for on the code sheet itself, which must still be showing.
        waitFor("the refusal was not shown", () -> allText(codeSheet).contains("Неверный код"));
        ProfileHelper helper = ProfileHelper.Companion.getInstance(main);
        // An empty token and no mail together show that the failed sign-in left nothing stored.
        assertTrue(helper.getToken().isEmpty());
        assertFalse(helper.hasMail());
    }

    @Test
    public void choosingTheDarkThemeTurnsNightModeOn() throws Exception {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySettings.class)).setup().get();
        View root = settings.getWindow().getDecorView();
        // The row labelled with BottomSheetLanguageTitle is the one that opens the sheet tagged
        // BottomDialogTheme, which the next line waits for.
        click(root, settings.getString(R.string.BottomSheetLanguageTitle));
        View sheet = dialog(settings, "BottomDialogTheme");
        click(sheet, settings.getString(R.string.AboutForm_Theme_Dark));
        // Checks both AppCompat's global mode and what MyApplication.getTheme reports for the
        // screen, so the choice must be applied and also kept.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, MyApplication.getTheme(settings));
    }

    @Test
    public void aChosenReadyMadePictureShowsAndStays() throws Exception {
        ActivityProfileSettings form = Robolectric.buildActivity(ActivityProfileSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProfileSettings.class)).setup().get();
        View root = form.getWindow().getDecorView();
        // Before a picture is chosen, the form offers ActivityProfileAddPhoto.
        assertTrue(allText(root).contains(form.getString(R.string.ActivityProfileAddPhoto)));
        // The sheet as the avatar menu's "Выбрать из готовых" opens it (the menu's popup never settles under the host).
        BottomDialogDefImages.Companion.show(form);
        View sheet = dialog(form, "BottomDialogDefImages");
        SemanticsNode picture = null;
        // Keeps the last clickable node in tree order, so the sheet's last clickable entry is
        // chosen; if none is clickable, picture stays null and the next line throws.
        for (SemanticsNode node : nodes(sheet)) {
            if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) != null) picture = node;
        }
        SemanticsConfigurationKt.getOrNull(picture.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        java.io.File file = ProfileHelper.Companion.getInstance(form).getProfileImageFile(form);
        // The edit label appearing shows the form noticed the saved picture, not only that the
        // file was written.
        waitFor("the picture was not shown", () -> file.exists() && allText(root).contains(form.getString(R.string.common_edit)));
        // Checked again after the wait, so a file that was written and then removed while the form
        // refreshed still fails the test.
        assertTrue("the picture was deleted", file.exists());
    }

    private static ActivityPushSettings loadedPushSettings() throws InterruptedException {
        ActivityPushSettings screen = Robolectric.buildActivity(ActivityPushSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPushSettings.class)).setup().get();
        // The content layout turns visible only once the settings are loaded, so the switches read
        // afterwards reflect the server's answer.
        waitFor("the push settings were not shown", () -> screen.binding.contentLayout.getVisibility() == View.VISIBLE);
        return screen;
    }

    private static SwitchCompat pushSwitch(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.rvPushSettings);
        // Measures and lays the list out at 1080×1920 by hand because RecyclerView creates child
        // rows only during layout; without it getChildCount would stay 0 and every lookup would
        // fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows match by exact name text, and only rows laid out within that area are searched.
            if (name.equals(((TextView) row.findViewById(R.id.tvPushName)).getText().toString())) return row.findViewById(R.id.switchPush);
        }
        throw new AssertionError("no push type " + name);
    }

    @Test
    public void pushSettingsAreSavedToTheServerAndReadBack() throws Exception {
        ActivityPushSettings screen = loadedPushSettings();
        SwitchCompat sale = pushSwitch(screen, "Окончание скидки на оплату");
        // The type starts checked, so unchecking it is a real change that the save must carry.
        assertTrue(sale.isChecked());
        sale.setChecked(false);
        screen.findViewById(R.id.btnSave).performClick();
        // ShadowToast records the latest toast; the success text appearing means the save was
        // answered.
        waitFor("the settings were not saved", () -> screen.getString(R.string.PushSettingsSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen loads from the server again, so the read-back shows what the server kept
        // rather than the old screen's state.
        ActivityPushSettings again = loadedPushSettings();
        assertFalse(pushSwitch(again, "Окончание скидки на оплату").isChecked());
        // Another type keeps its checked state, so the save changed only the switch that was
        // turned off.
        assertTrue(pushSwitch(again, "Новые штрафы").isChecked());
    }
}
