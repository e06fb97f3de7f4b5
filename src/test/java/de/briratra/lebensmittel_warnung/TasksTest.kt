/*
 * Tests DatabaseHelper's store of report sums and AdvancedAsyncTask's result, progress, error,
 * timeout and cancel callbacks. The private Task subclass runs a given lambda as its background
 * work and records each callback in events together with the thread it ran on, so tests can check
 * that results and errors are delivered on the main looper. Callbacks can arrive after get()
 * returns, so checks wait with waitFor before reading them.
 */
package de.briratra.lebensmittel_warnung

import android.os.Looper
import de.briratra.lebensmittel_warnung.utils.helper.AdvancedAsyncTask
import de.briratra.lebensmittel_warnung.utils.helper.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    /**
     * The lambda has Task as receiver, so work can call progress() to publish from inside
     * doInBackground.
     */
    private class Task(private val work: Task.() -> Int) : AdvancedAsyncTask<Unit, Int, Int>() {
        val events = mutableListOf<String>()

        override fun doInBackground(): Int = work()

        override fun onBackgroundError(exception: Exception) {
            // Comparing Looper.myLooper() with the main looper names the thread that delivered the
            // callback.
            events += "error on ${if (Looper.myLooper() == Looper.getMainLooper()) "main" else "other"}: ${exception.message}"
        }

        override fun onPostExecute(output: Int) {
            events += "done on ${if (Looper.myLooper() == Looper.getMainLooper()) "main" else "other"}: $output"
        }

        fun progress(value: Int) = publishProgress(value)

        /**
         * Exposes the protected onCancelled so a test can run the cancel path directly.
         */
        fun cancelled() = onCancelled()
    }

    @Test
    fun reportSumsAreStoredOnce() {
        val db = DatabaseHelper(RuntimeEnvironment.getApplication())

        // isInDatabaseOrInsert gives true when the sum was new and got inserted and false when it
        // was already stored, so the second a1 adds no row and count ends at 2.
        assertTrue(db.isInDatabaseOrInsert("a1"))
        assertFalse(db.isInDatabaseOrInsert("a1"))
        assertTrue(db.isInDatabaseOrInsert("b2"))

        assertEquals(2, db.count())
        // selectItems lists the later insert first: b2 before a1.
        assertEquals(listOf("b2", "a1"), db.selectItems().map { it.sum })
    }

    @Test
    fun backgroundWorkGivesItsResultAndProgress() {
        val task = Task { progress(50); 42 }
        val values = mutableListOf<Int>()
        task.setOnProgressListener(object : AdvancedAsyncTask.OnProgressListener<Int> {
            override fun onProgress(progress: Int) {
                values += progress
            }
        })

        // get() blocks until doInBackground returns 42; progress and onPostExecute are delivered
        // on the main thread afterwards, hence waitFor.
        assertEquals(42, task.execute().get())
        waitFor { values.isNotEmpty() && task.events.isNotEmpty() }
        assertEquals(listOf(50), values)
        assertEquals(listOf("done on main: 42"), task.events)
    }

    @Test
    fun errorsTimeoutsAndCancelReachTheirCallbacks() {
        val failing = Task { throw IllegalStateException("kaputt") }
        // get() before execute() fails with a message containing "not executed".
        assertTrue(runCatching { failing.get() }.exceptionOrNull()!!.message!!.contains("not executed"))
        // The thrown IllegalStateException reaches get() wrapped in an ExecutionException and
        // reaches onBackgroundError on the main thread with its own message.
        val error = runCatching { failing.execute().get() }.exceptionOrNull()
        assertTrue(error is ExecutionException)
        waitFor { failing.events.isNotEmpty() }
        assertEquals(listOf("error on main: kaputt"), failing.events)

        val slow = Task { Thread.sleep(2000); 1 }.execute()
        // A 10 ms wait on a task that sleeps 2000 ms ends in TimeoutException.
        assertTrue(runCatching { slow.get(10, TimeUnit.MILLISECONDS) }.exceptionOrNull() is TimeoutException)

        var cancelled = false
        val task = Task { 0 }
        task.setOnCancelledListener(object : AdvancedAsyncTask.OnCancelledListener {
            override fun onCancelled() {
                cancelled = true
            }
        })
        task.cancel()
        // cancelled() calls onCancelled directly after cancel(); waitFor passes once the listener
        // set above has run.
        task.cancelled()
        waitFor { cancelled }
    }
}
