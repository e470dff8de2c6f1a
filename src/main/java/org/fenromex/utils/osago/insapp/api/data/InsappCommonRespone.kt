/*
 * Shared response base: success flag defaulting to false, plus optional error.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data

open class InsappCommonRespone (
        //успешное выполение операции
        var result: Boolean? = false,
        var error: ErrorInsapp?)
