/*
 * Gives social network screens three share helpers, each passing one network's app package to
 * share. share builds a plain-text send intent carrying the contest hashtag string and falls back
 * to a chooser when no activity in that package can take it.
 */
package main.java.org.fenromex.ui;

import android.content.Intent;

import org.fenromex.R;
import org.fenromex.ui.activity.AnimationActivity;

/**
 * Base of a screen that shares the app's contest post to a social network: the post (the contest's
 * hashtag) goes to the network's app, or to the system's share chooser when that app is missing.
 */
public abstract class ActivitySocialNet extends AnimationActivity {

    protected void initToolbar(String title) {
        // Only sets the activity title from text the caller has already resolved.
        setTitle(title);
    }

    protected void shareToVk() {
        share("com.vkontakte.android");
    }

    protected void shareToInstagram() {
        share("com.instagram.android");
    }

    protected void shareToFacebook() {
        share("com.facebook.katana");
    }

    private void share(String appPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.CompetitionFormHashTag))
                .setPackage(appPackage);
        // When the target app cannot take the intent, the package is cleared before wrapping, so
        // the chooser lists every app that accepts plain text, titled with the contest form title.
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, getString(R.string.CompetitionFormTitle));
        }
        startActivity(intent);
    }
}
