/*
 * Static entry points: install only sets a flag, the two show methods start ActivityUseDesc
 * screens, and the two token methods do nothing. No call depends on another having run first.
 */
package common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.fenromex.ui.activity.ActivityUseDesc;

/**
 * Support from the older main screen. The app's own support screen (knowledge base and chat)
 * serves it, so there is nothing to install and no push token to hand over.
 */
public abstract class HelpshiftHelper {

    /**
     * True once install has run; the support screen needs no other setup.
     */
    public static boolean installed = false;

    /**
     * Only the flag changes, so repeated calls keep it true.
     */
    public static void install(Application application) {
        installed = true;
    }

    /**
     * Opens the knowledge base home.
     */
    public static void showFaq(Activity activity) {
        // Every optional launcher argument is passed as null.
        ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(activity, null, null, null, null, null);
    }

    /**
     * Opens the support chat.
     */
    public static void showConversation(Activity activity) {
        // Every optional launcher argument is null here too.
        ActivityUseDesc.ActivityLauncher.launchChat(activity, null, null, null);
    }

    /**
     * The support chat takes no push token, so the token is not sent anywhere.
     */
    public static void registerToken(Context context, Application application, Object sender) {
    }

    /**
     * Does nothing, like registerToken.
     */
    public static void registerPushToken(Context context, Application application, Object sender) {
    }
}
