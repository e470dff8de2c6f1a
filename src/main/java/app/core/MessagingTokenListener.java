/*
 * Holds the FirebaseMessaging instance given at construction, as a TokenProvider.Listener.
 */
package app.core;

import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingTokenListener implements TokenProvider.Listener {
    public final FirebaseMessaging messaging;

    public MessagingTokenListener(FirebaseMessaging messaging) {
        this.messaging = messaging;
    }
}
