/*
 * Holds one process-wide pool of four worker threads and a main-thread Handler. Both are created
 * eagerly with the companion, and every task shares them.
 */
package de.briratra.lebensmittel_warnung.utils.helper

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AsyncWorker private constructor() {

    companion object {
        private const val NUMBER_OF_THREADS = 4
        private val instance = AsyncWorker()

        fun getInstance(): AsyncWorker {
            return instance
        }
    }

    val executorService: ExecutorService = Executors.newFixedThreadPool(NUMBER_OF_THREADS)
    var handler: Handler = Handler(Looper.getMainLooper())
        private set

}
