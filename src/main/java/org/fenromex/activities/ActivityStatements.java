package main.java.org.fenromex.activities;

import org.fenromex.ui.activity.AnimationActivity;

/**
 * Base of the statement screens (intro and captcha step).
 */
public abstract class ActivityStatements extends AnimationActivity {
}
