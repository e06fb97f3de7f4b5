/*
 * Runs doInBackground on the shared AsyncWorker pool and hands the outcome back to the main
 * thread. execute submits one Callable and keeps its Future. On success, onPostExecute is posted
 * to the main-thread handler; on failure, onBackgroundError is posted and the exception is
 * rethrown, so get reports it wrapped in an ExecutionException. publishProgress and onCancelled
 * also post their listener calls to that handler, so listeners run on the main thread.
 */
package de.briratra.lebensmittel_warnung.utils.helper

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> {

    private var outputFuture: Future<OUTPUT>? = null
    private var onProgressListener: OnProgressListener<PROGRESS>? = null
    private var isCancelled = false
    private var onCancelledListener: OnCancelledListener? = null

    /**
     * Each call submits a new job and replaces the stored Future, so get reads the latest one.
     */
    fun execute(): AdvancedAsyncTask<INPUT, PROGRESS, OUTPUT> = apply {
        onPreExecute()
        val callable = Callable {
            try {
                val output = doInBackground()
                AsyncWorker.getInstance().handler.post { onPostExecute(output) }
                output
            } catch (e: Exception) {
                AsyncWorker.getInstance().handler.post { onBackgroundError(e) }
                throw e
            }
        }
        outputFuture = AsyncWorker.getInstance().executorService.submit(callable)
    }

    @Throws(Exception::class)
    protected abstract fun doInBackground(): OUTPUT
    protected abstract fun onBackgroundError(exception: Exception)

    fun get(): OUTPUT {
        // Before execute there is no Future, so this throws TaskNotExecutedException. Otherwise it
        // blocks until the job finishes.
        val future = outputFuture ?: throw TaskNotExecutedException()
        return future.get()
    }

    @Throws(TaskNotExecutedException::class, InterruptedException::class, ExecutionException::class, TimeoutException::class)
    fun get(timeout: Long, timeUnit: TimeUnit): OUTPUT {
        val future = outputFuture ?: throw TaskNotExecutedException()
        // If the job is not done within the timeout, TimeoutException is thrown and the job keeps
        // running.
        return future.get(timeout, timeUnit)
    }

    protected fun publishProgress(progress: PROGRESS) {
        AsyncWorker.getInstance().handler.post { onProgressListener?.onProgress(progress) }
    }

    fun cancel() {
        isCancelled = true
    }

    protected fun onCancelled() {
        AsyncWorker.getInstance().handler.post { onCancelledListener?.onCancelled() }
    }

    private fun onPreExecute() {}

    protected open fun onPostExecute(output: OUTPUT) {}

    fun setOnProgressListener(onProgressListener: OnProgressListener<PROGRESS>?) {
        this.onProgressListener = onProgressListener
    }

    fun setOnCancelledListener(onCancelledListener: OnCancelledListener?) {
        this.onCancelledListener = onCancelledListener
    }

    interface OnProgressListener<PROGRESS> {
        fun onProgress(progress: PROGRESS)
    }

    interface OnCancelledListener {
        fun onCancelled()
    }

}
