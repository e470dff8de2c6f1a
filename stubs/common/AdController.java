// A stand-in for the ad banner controller and the ad network SDK behind it (not to be had here): it loads and
// shows no ads.
package common;

import android.app.Activity;

public class AdController {
    public AdController(Activity activity) {
    }

    public void refresh() {
    }
}
