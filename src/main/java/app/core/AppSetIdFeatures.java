/*
 * Declares the app_set_id feature at version 1 and an array listing it.
 */
package app.core;

import com.google.android.gms.common.Feature;

public abstract class AppSetIdFeatures {
    public static final Feature APP_SET_ID = new Feature("app_set_id", 1);
    public static final Feature[] ALL_FEATURES = {APP_SET_ID};
}
