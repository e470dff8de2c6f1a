/*
 * Resolves a locale's text layout direction through TextUtils.getLayoutDirectionFromLocale, which
 * returns the View constants for left-to-right or right-to-left.
 */
package app.core;

import android.text.TextUtils;

import java.util.Locale;

public abstract class LocaleUtil {
    public static final Locale ROOT_LOCALE = new Locale("", "");

    public abstract static class LayoutDirectionApi {
        public static int getLayoutDirection(Locale locale) {
            return TextUtils.getLayoutDirectionFromLocale(locale);
        }
    }

    public static int getLayoutDirection(Locale locale) {
        return LayoutDirectionApi.getLayoutDirection(locale);
    }
}
