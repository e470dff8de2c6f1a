/*
 * Gives view models short access to the application and to its context.
 */
package app.core

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel

/**
 * A view model bound to the application, giving its subclasses the application as `application`
 * and its context as `context`.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Renamed on the JVM so that the property's getter does not clash with AndroidViewModel's own
     * getApplication.
     */
    @get:JvmName("applicationValue")
    val application: Application
        get() = getApplication()

    val context: Context
        get() = getApplication<Application>().applicationContext
}
