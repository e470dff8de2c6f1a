/*
 * The volatile instance is read without a lock; only a miss locks on the holder, checks again and
 * calls creator.
 */
package app.core

/**
 * Base for a companion object that keeps one instance of its class, made on the first
 * getInstance call from that call's argument (usually a Context). Later calls return the same
 * instance whatever argument they pass. Safe to call from several threads.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            // creator!! cannot fail here: it is cleared only inside this lock after instance is
            // set, and any later locker returns instance first.
            instance ?: creator!!(arg).also {
                instance = it
                // The factory is not needed once the instance exists.
                creator = null
            }
        }
    }
}
