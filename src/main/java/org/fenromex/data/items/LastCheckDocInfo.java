/*
 * Holds the result of a document's last check as private strings read through getters; even count
 * and not_found are kept as text, not numbers or flags.
 */
package org.fenromex.data.items;

public class LastCheckDocInfo {
    private String last_update;
    private String type;
    private String number;
    private String count;
    private String amount;
    private String not_found;
    private String id;

    public String getCount() {
        return count;
    }

    public String getLast_update() {
        return last_update;
    }

    public String getNot_found() {
        return not_found;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
