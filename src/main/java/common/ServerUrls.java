/*
 * Builds each KASKO endpoint as the base from kaskoBase followed by a script name, so every
 * address changes together with the base.
 */
package common;

import android.content.Context;

/**
 * Addresses of the KASKO calculator's server (its own host). The host is the system property
 * kasko.api.base when set (with a trailing "/"), else the production host.
 */
public class ServerUrls {

    public ServerUrls(Context context) {
    }

    public static String kaskoBase() {
        // The property is read again on every call, and its value is used exactly as given, with
        // the script name appended right after it.
        return System.getProperty("kasko.api.base", "http://kasko-api.example/");
    }

    public String getMarksUrl() {
        return kaskoBase() + "marks.php";
    }

    public String getModelsUrl() {
        return kaskoBase() + "models.php";
    }

    public String getOffersUrl() {
        return kaskoBase() + "offers.php";
    }

    public String getContactsUrl() {
        return kaskoBase() + "contacts.php";
    }

    public String getCityUrl() {
        return kaskoBase() + "city.php";
    }
}
