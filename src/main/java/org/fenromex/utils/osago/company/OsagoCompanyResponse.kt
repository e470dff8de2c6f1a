/*
 * Holds a list of insurance companies with status and error fields; error_code defaults to -1.
 */
package main.java.org.fenromex.utils.osago.company

class OsagoCompanyResponse(
    val status: String? = "",
    val error_code: Int = -1,
    val error_text: String? = "",
    var insuranceCompanies: ArrayList<OsagoCompanyInfo>?
)
