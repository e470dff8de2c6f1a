/*
 * Handles a connection step for a ServiceClient: a failure first tries the client's fallback, and
 * posts state 16 to the client if that succeeds; otherwise the failure is reported and handed to
 * the client. Resolving reports success.
 */
package app.core;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionStep extends ServiceCallback {
  public final ServiceClient client;

  public ConnectionStep(ServiceClient outer, int arg, Bundle data) {
    super(outer, arg, null);
    this.client = outer;
  }

  @Override
  public final void onFailure(ConnectionResult connectionResult) {
    // Short-circuit evaluation means tryFallback runs only when fallback is enabled.
    if (this.client.isFallbackEnabled() && ServiceClient.tryFallback(this.client)) {
      ServiceClient.postState(this.client, 16);
    } else {
      this.client.connectionReporter.report(connectionResult);
      this.client.onConnectionFailed(connectionResult);
    }
  }

  @Override
  public final boolean tryResolve() {
    this.client.connectionReporter.report(ConnectionResult.RESULT_SUCCESS);
    return true;
  }
}
