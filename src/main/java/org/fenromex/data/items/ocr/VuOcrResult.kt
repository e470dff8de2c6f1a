/*
 * Same shape as the STS reply but with one licence number; fields stay null when the reply omits
 * them.
 */
package org.fenromex.data.items.ocr

/**
 * The server's answer to a driver's licence photo: status "ok" when it read the photo, and the
 * licence number it found.
 */
class VuOcrResult {
    var status: String? = null
    var data: Data? = null

    class Data {
        var vuNumber: String? = null
    }
}
