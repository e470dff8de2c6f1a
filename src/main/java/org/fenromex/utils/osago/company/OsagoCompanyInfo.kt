/*
 * Describes one insurance company by its id, name and logo value.
 */
package main.java.org.fenromex.utils.osago.company

class OsagoCompanyInfo(var id: String? = "", var name: String? = "", var logo: String? = "")
