/*
 * Holds one special error code as a compile-time constant, together with a test for it that Java
 * can call statically.
 */
package app.core

/**
 * Error codes of the app's own services that the screens treat specially.
 */
object ErrorCodes {
    /** The receipt service's code for a device whose Android is too old to show the receipt. */
    const val OLD_ANDROID = -15

    @JvmStatic
    fun isOldAndroid(errorCode: Int): Boolean = errorCode == OLD_ANDROID
}
