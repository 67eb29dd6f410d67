@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.example.asnapp

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher

/**
 * The compose rule's dispatcher for the app's effects, which resumes them on the main thread as a
 * device does. Under the rule's own unconfined dispatcher a load went on on the worker thread that
 * its request ended on, and its state changes raced the main thread's frames. TestDispatcher's
 * constructor is internal, hence the suppression above.
 */
class MainThreadTestDispatcher : TestDispatcher() {
    /**
     * A scheduler of its own; dispatch never uses it, since blocks go to the main looper instead.
     */
    override val scheduler = TestCoroutineScheduler()

    // From another thread a block waits in the main looper; on the main thread it runs at once.
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // Compares loopers rather than threads to decide whether the block can run inline.
        val main = Looper.getMainLooper()
        if (Looper.myLooper() == main) block.run() else Handler(main).post(block)
    }
}
