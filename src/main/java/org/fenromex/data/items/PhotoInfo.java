/*
 * Carries status, error text, error code and an array of photo strings.
 */
package org.fenromex.data.items;

public class PhotoInfo {
    public String status;
    public String error_text;
    public String error_code;
    public String[] photos;
}
