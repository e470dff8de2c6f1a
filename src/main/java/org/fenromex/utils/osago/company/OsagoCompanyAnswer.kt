/*
 * Pairs an OsagoCompanyResponse with an integer status and error message.
 */
package main.java.org.fenromex.utils.osago.company

class OsagoCompanyAnswer(var osagoCompanyResponse: OsagoCompanyResponse?, var status: Int = 0, var error: String? = "")
