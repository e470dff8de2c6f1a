/*
 * Handles the reply to an install request by reporting either failure or success to the listener.
 */
package app.core;

import android.os.Bundle;

import com.google.android.play.core.install.InstallException;

public final class RequestInstallCallback extends InstallCallbackBase {
   public final InstallManager manager;
   public final String sessionId;

   public RequestInstallCallback(InstallManager manager, InstallListener listener, String sessionId) {
      super(manager, new TaskName("OnRequestInstallCallback"), listener);
      this.manager = manager;
      this.sessionId = sessionId;
   }

   @Override
   public final void onResult(Bundle bundle) {
      // The base handling runs first. A nonzero error code then becomes an InstallException.
      // Otherwise a result is built from the manager, the bundle and the session id.
      super.onResult(bundle);
      if (InstallManager.getErrorCode(bundle) != 0) {
         listener.onFailure(new InstallException(InstallManager.getErrorCode(bundle)));
      } else {
         listener.onSuccess(InstallManager.createResult(this.manager, bundle, this.sessionId));
      }
   }
}
