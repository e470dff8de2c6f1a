/*
 * Holds a vehicle lookup result: a status string, error text and an error code that defaults to
 * -1, plus an AutoData record whose models map links string keys to TsModel entries with a brand,
 * model and brand id.
 */
package main.java.org.fenromex.utils.osago.car

import java.util.HashMap

class TransportInfoResponse(
    var status: String? = "",
    var error_text: String? = "",
    var error_code: Int = -1,
    var data: AutoData?
) {
    class AutoData(
        val type: Int?,
        val category: String?,
        val power: String?,
        val year: String?,
        val vin: String?,
        val bodyNumber: String?,
        val chassisNumber: String?,
        val documentType: Int?,
        val documentNumber: String?,
        val documentDate: String?,
        val diagnosticCard: String?,
        val diagnosticCardDate: String?,
        val brand: String?,
        val model: String?,
        val brandId: String?,
        val models: HashMap<String, TsModel>?
    )

    /**
     * Declared inner, so each TsModel is bound to an enclosing TransportInfoResponse instance.
     */
    inner class TsModel(
        val brand: String?,
        val model: String?,
        val brandId: String?
    )
}
