/*
 * Carries the status, the error code (default -1), the error text, ExtensionInfo data and a string
 * map of insurance companies.
 */
package main.java.org.fenromex.utils.osago.extension

class OsagoExtensionResponse (val status: String? = "", val error_code: Int = -1,
                              val error_text: String? = "", val data: ExtensionInfo?,
                              var insuranceCompanies: HashMap<String, String>?)
