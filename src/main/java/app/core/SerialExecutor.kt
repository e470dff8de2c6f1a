package app.core

import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * Executor that runs the submitted tasks one at a time, in submission order, on the wrapped
 * executor.
 */

class SerialExecutor(
    private val executor: Executor
) : Executor {

    private val tasks: ArrayDeque<Runnable> = ArrayDeque()

    private val lock = Any()
    private var active: Runnable? = null

    fun scheduleNext() {
        synchronized(lock) {
            // Polls the next task, records it as active and hands it to the wrapped executor; an
            // empty queue leaves active null so the next execute restarts the chain.
            tasks.poll().also { active = it }?.let { executor.execute(it) }
        }
    }

    /**
     * Adds the runnable to the task queue to be scheduled for execution when all previously
     * submitted tasks in the queue are complete.
     */
    override fun execute(command: Runnable) {
        synchronized(lock) {
            tasks.offer(
                Runnable {
                    try {
                        command.run()
                    } finally {
                        scheduleNext()
                    }
                }
            )
            // A new task starts only when none is active; otherwise the running task's finally
            // picks it up.
            if (active == null) {
                scheduleNext()
            }
        }
    }
}
