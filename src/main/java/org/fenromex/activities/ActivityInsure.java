/*
 * Gives each KASKO calculator step an EventBus subscription that lasts from onCreate to onDestroy.
 * A NewRequestEvent closes every open step except ActivityInsureFirst, which remains as the place
 * to start over.
 */
package main.java.org.fenromex.activities;

import android.os.Bundle;

import common.NewRequestEvent;
import de.greenrobot.event.EventBus;
import main.java.org.fenromex.ui.ActivityInsureFirst;
import org.fenromex.ui.activity.AnimationActivity;

/**
 * Base of the older KASKO calculator's steps: they hear the calculator's events while they live.
 */
public abstract class ActivityInsure extends AnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the activity is set up before any event can reach
        // onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered to a step that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A new calculation was asked for from the offers list: the stored data is cleared there, and
     * every step but the first closes.
     */
    public void onEvent(NewRequestEvent event) {
        if (!(this instanceof ActivityInsureFirst)) {
            finish();
        }
    }
}
