/*
 * Holds a parsed server reply; every field is nullable and starts null, so a reply without data or
 * a number leaves it null.
 */
package org.fenromex.data.items.ocr

/**
 * The server's answer to a vehicle registration certificate (STS) photo: status "ok" when it read
 * the photo, and the STS and plate numbers it found.
 */
class StsOcrResult {
    var status: String? = null
    var data: Data? = null

    class Data {
        var stsNumber: String? = null
        var plateNumber: String? = null
    }
}
