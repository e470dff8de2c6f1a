package main.java.org.fenromex.utils.osago.insapp.api.data.cardata

class InsappCarDataAnswer(
    //номер шага, на котором находится обработка заявки
    var step : Int = STEP_CREATE,
    //статус обработки заявки
    var status : Int = 0,
    var error : String? = "",
    var insappCarInfoResponse : InsappCarInfoResponse?) {
    //заявка еще не в работе
    companion object{
        const val STEP_CREATE = 1
        // Отправлена заявка на данные по автомобилю
        const val STEP_GET = 2
    }

    /**
     * Clears the previous error and sets step to STEP_GET. Calling it again leaves step at
     * STEP_GET.
     */
    fun goToNextStep(){
        error = ""
        step = STEP_GET
    }

}
