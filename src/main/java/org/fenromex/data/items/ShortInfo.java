/*
 * Holds an id together with a status and error text, all strings.
 */
package org.fenromex.data.items;

public class ShortInfo {
    public String id;
    public String status;
    public String error_text;
}
