/*
 * Wraps an OsagoExtensionResponse together with an Int status and error text.
 */
package main.java.org.fenromex.utils.osago.extension

class OsagoExtensionAnswer(var osagoExtensionResponse: OsagoExtensionResponse?, var status: Int = 0, var error: String? = "")
