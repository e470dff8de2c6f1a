/*
 * Handler that acts only on messages whose what is 1: it asks GoogleApiAvailability whether Google
 * Play services can be used, and posts the library's error notification when the returned code is
 * one the user can resolve. Any other message is dropped.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.GoogleApiAvailability;

public final class AvailabilityHandler extends Handler {
    public final Context appContext;
    public final GoogleApiAvailability availability;

    public AvailabilityHandler(GoogleApiAvailability googleApiAvailability, Context context) {
        // Binds to the calling thread's looper, or to the main looper when that thread has none,
        // so the handler can be built on threads without a looper.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = googleApiAvailability;
        this.appContext = context.getApplicationContext();
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        int i = message.what;
        if (i != 1) {
            // The text is built but not used any further.
            StringBuilder sb = new StringBuilder(50);
            sb.append("Don't know how to handle this message: ");
            sb.append(i);
            return;
        }
        int g = this.availability.isGooglePlayServicesAvailable(this.appContext);
        if (this.availability.isUserResolvableError(g)) {
            this.availability.showErrorNotification(this.appContext, g);
        }
    }
}
