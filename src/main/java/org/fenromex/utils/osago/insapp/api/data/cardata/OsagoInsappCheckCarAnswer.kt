/*
 * Holds a company object, created by createDefault() unless given, an integer status starting at
 * 0, and nullable error text.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.cardata

import main.java.org.fenromex.utils.osago.car.OsagoAutoCompany

class OsagoInsappCheckCarAnswer(
    //компания ОСАГо
    var osagoCompany: OsagoAutoCompany = OsagoAutoCompany.createDefault(),
    //статус выполнения ответа
    var status: Int = 0,
    var error: String?) {
}
