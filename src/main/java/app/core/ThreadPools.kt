/*
 * Provides shared single-thread executors, which run tasks one at a time in submission order, plus
 * a handler for the main thread.
 */
package app.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val workExecutor: ExecutorService = Executors.newSingleThreadExecutor()
private val mainHandler = Handler(Looper.getMainLooper())
val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()
val computeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

/**
 * Returns the result of Handler.post, which is true when the block was queued on the main looper.
 */
fun postOnMainThread(block: () -> Unit) = mainHandler.post(block)
