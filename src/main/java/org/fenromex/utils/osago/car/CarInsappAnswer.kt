/*
 * Pairs a transport-info response with a status code and error text.
 */
package main.java.org.fenromex.utils.osago.car

class CarInsappAnswer(var carInsapp: TransportInfoResponse?, var status: Int=0,var error:String?="")
