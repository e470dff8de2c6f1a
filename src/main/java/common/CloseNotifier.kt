/*
 * Declares only the nested fun interface, so a listener can be written as a lambda.
 */
package common

/**
 * Something on screen that can be closed by the user, and the listener told when it closes.
 */
interface CloseNotifier {

    fun interface Listener {
        fun onClose()
    }
}
