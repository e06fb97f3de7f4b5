package de.briratra.lebensmittel_warnung

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.time.Duration

/**
 * The start (README): launches the app from its manifest as Robolectric hosts it (MyApplication,
 * then Main2Activity) with the stand-in server of stubs/ serving the hosts that the code names,
 * lets it run for six seconds and prints what the screen shows. Kept out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = StubServer.start()
        installApp()
        val activity = Robolectric.buildActivity(Main2Activity::class.java).setup().get()
        for (second in 1..6) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(300)
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("== Toolbar: ${activity.supportActionBar?.title} ${activity.supportActionBar?.subtitle ?: ""}")
        println("== Screen:")
        texts(activity.findViewById(R.id.include_layout_content)).forEach { println("  $it") }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("== Dialog:")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        println("== Requests to the stand-in server:")
        server.requests.forEach { println("  $it") }
        server.stop()
    }
}
