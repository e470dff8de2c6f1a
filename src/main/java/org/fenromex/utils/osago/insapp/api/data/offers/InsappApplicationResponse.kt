/*
 * Holds a boolean result and error fields; result defaults to false when omitted.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.offers

import main.java.org.fenromex.utils.osago.insapp.api.data.InsappErrorFields

class InsappApplicationResponse(
    var result: Boolean? = false,
    var error: InsappErrorFields?
)
