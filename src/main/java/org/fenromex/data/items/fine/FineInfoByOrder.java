/*
 * Response holder carrying an error code and text, a status and one fine.
 */
package org.fenromex.data.items.fine;

public class FineInfoByOrder {
    public String error_code;
    public String error_text;
    public String status;
    public MyFineInfo fine;
}
