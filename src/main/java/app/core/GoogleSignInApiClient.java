package app.core;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.tasks.Task;

public class GoogleSignInApiClient extends GoogleApiBase {
    public static final SignInDefaults companion = new SignInDefaults(null);
    /**
     * Static and shared by all instances. 1 means not yet computed.
     */
    public static int signInMode = 1;

    public GoogleSignInApiClient(Context context, GoogleSignInOptions googleSignInOptions) {
        super(context, SignInApiConstants.GOOGLE_SIGN_IN_API, googleSignInOptions, new ExceptionMapper());
    }

    public Task signOut() {
        // Mode 3 makes sign-out take the fallback path; revokeAccess does the same.
        return TaskHelper.runTaskDefault(
                SignInApi.signOut(asGoogleApiClient(), getApplicationContext(), getSignInMode() == 3));
    }

    public Task revokeAccess() {
        return TaskHelper.runTaskDefault(
                SignInApi.revokeAccess(asGoogleApiClient(), getApplicationContext(), getSignInMode() == 3));
    }

    // 4: services available, 3: fallback module present, 2: otherwise; computed once.
    public final synchronized int getSignInMode() {
        int i;
        i = signInMode;
        if (i == 1) {
            Context context = getApplicationContext();
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            // Status 0 means services are available at the given minimum version.
            int status = availability.isGooglePlayServicesAvailable(context, 12451000);
            if (status == 0) {
                i = 4;
                signInMode = 4;
            } else if (availability.getErrorResolutionIntent(context, status, (String) null) != null || DynamiteModule.a(context, "com.google.android.gms.auth.api.fallback") == 0) {
                i = 2;
                signInMode = 2;
            } else {
                i = 3;
                signInMode = 3;
            }
        }
        return i;
    }
}
