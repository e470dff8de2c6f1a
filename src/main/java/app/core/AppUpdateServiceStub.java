/*
 * Abstract binder stub for AppUpdateService; its asInterface turns an IBinder into that interface.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AppUpdateServiceStub extends BinderStubBase implements AppUpdateService {

    protected AppUpdateServiceStub() {
        super(null);
    }

    /**
     * Returns null for a null binder and the local object when it implements AppUpdateService.
     * Otherwise it returns an AppUpdateServiceProxy that forwards calls over the binder.
     */
    public static AppUpdateService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
        if (iInterface instanceof AppUpdateService) {
            return (AppUpdateService) iInterface;
        }
        return new AppUpdateServiceProxy(binder);
    }
}
