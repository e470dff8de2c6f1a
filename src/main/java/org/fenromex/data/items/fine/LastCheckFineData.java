/*
 * Response holder with error text, a status and the checked documents.
 */
package org.fenromex.data.items.fine;

import org.fenromex.data.items.LastCheckDocInfo;

public class LastCheckFineData {

    public String error_text;
    public String status;
    public LastCheckDocInfo[] documents;

}
