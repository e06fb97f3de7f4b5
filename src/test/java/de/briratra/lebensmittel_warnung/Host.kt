package de.briratra.lebensmittel_warnung

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.NetworkDispatcher
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** A test with the stand-in server of stubs/ answering for the hosts that the app names. */
abstract class ServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
        ShadowTopics.calls.clear()
    }

    @After
    fun stopServer() = server.stop()
}

/** What the consent dialog's OK stores. */
fun consent() {
    ContextSingleton.getInstance().save("GDPR", true)
    ContextSingleton.getInstance().save("firstStart2020", false)
}

/**
 * What Android does at install and start and Robolectric does not: grants the manifest's
 * permissions and creates its content providers.
 */
@Suppress("UNCHECKED_CAST")
fun installApp() {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_PERMISSIONS)
    shadowOf(app).grantPermissions(*info.requestedPermissions!!)
    info.providers?.forEach {
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
}

/** Runs the main looper until the condition holds (network answers arrive on other threads). */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** Volley's live network threads: each request queue starts four. */
fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

/** The texts of the visible TextViews below a view, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
