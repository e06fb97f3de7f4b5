/*
 * Robolectric tests of the network and helper code, run against the StubServer that ServerTest
 * starts before each test and stops after. Requests are answered on Volley threads. Each network
 * test therefore triggers a call, then uses waitFor to idle the main looper until the server's
 * records or the collected results show the answer. The remaining tests call parsing, encoding,
 * install-id and preference helpers directly and check what they return.
 */
package de.briratra.lebensmittel_warnung

import android.os.Build
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import de.briratra.lebensmittel_warnung.interfaces.ResultInterface
import de.briratra.lebensmittel_warnung.utils.RequestUtil
import de.briratra.lebensmittel_warnung.utils.Utils
import de.briratra.lebensmittel_warnung.utils.UtilsL
import de.briratra.lebensmittel_warnung.utils.helper.ConnectionHelper
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton
import de.briratra.lebensmittel_warnung.utils.helper.InstallID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class BackendTest : ServerTest() {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * The prefix match counts every POST to user2.php, whatever its query string.
     */
    private fun posts() = server.requests.filter { it.startsWith("POST backend.example/lmw/user2.php") }

    @Test
    fun registrationIsSentOnResumeAndFiveSecondsAfterStart() {
        consent()
        ContextSingleton.getInstance().save("country_key", "hessen")
        Robolectric.buildActivity(Main2Activity::class.java).setup()
        waitFor("resume registration") { posts().size == 1 }

        // idleFor moves the looper clock five seconds ahead, so the delayed post runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor("delayed registration") { posts().size == 2 }

        // The server keys registrations by installation id, so this map holds the fields sent for
        // this install.
        val sent = server.registrations.getValue(InstallID.id(context))
        assertEquals("hessen", sent["country_key"])
        assertEquals("true", sent["GDPR"])
        assertEquals("4114", sent["VERSION_CODE"])
        assertEquals("10.0.2.4114", sent["VERSION_NAME"])
        assertEquals(Build.MODEL, sent["MODEL"])
        assertEquals("false", sent["IS_LITE"])
    }

    @Test
    @Config(shadows = [ShadowPlayServices::class, ShadowTopics::class])
    fun withPlayServicesTheTokenIsStored() {
        consent()
        ContextSingleton.getInstance().save("has_google", true)

        UtilsL.sendTokenInstallId()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        waitFor("token") { ContextSingleton.getInstance().getString("token", null) == "fcm-token" }
    }

    @Test
    fun reportsReachTheBackend() {
        val helper = ConnectionHelper(context)
        ContextSingleton.getInstance().save("token", "t-1")

        // The space and ampersand must arrive unchanged in the report map, so encoding on the way
        // out and decoding on the server have to match.
        helper.devErrorNotification("Fehler & Text")
        waitFor("report") { server.reports.isNotEmpty() }
        assertEquals(mapOf("error" to "Fehler & Text", "installationID" to InstallID.id(context)), server.reports.single())

        helper.selfTest()
        // The self-test registration is expected to carry the token both as a ?token parameter and
        // as the TOKEN field; the token registration below must lack the ?token one.
        waitFor("self-test") { server.registrations[InstallID.id(context)]?.get("?token") == "t-1" }
        assertEquals("t-1", server.registrations.getValue(InstallID.id(context))["TOKEN"])

        // Clearing the registrations makes the next wait see only what newTokenSend sends.
        server.registrations.clear()
        helper.newTokenSend()
        waitFor("token registration") { server.registrations.isNotEmpty() }
        assertEquals(null, server.registrations.getValue(InstallID.id(context))["?token"])
    }

    @Test
    fun answersThatAreNoJsonOrNoConnectionCountAsEmpty() {
        val results = mutableListOf<String>()
        val collect = object : ResultInterface {
            override fun onResult(result: String) {
                results += result
            }
        }
        // An AtomicReference holds the body because the server's handler reads it on its own
        // thread while the test swaps it.
        val body = AtomicReference("<html>Wartung</html>")
        // Port 0 lets the OS choose a free loopback port.
        val html = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        html.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body.get().toByteArray()) }
        }
        html.start()
        System.setProperty("stubs.port", html.address.port.toString())
        try {
            Utils.updates(context, collect)
            Utils.results("bayern", 0, collect, context)
            // Each of the two calls yields one result, and an HTML page, being no JSON, is
            // expected to come back as an empty string.
            waitFor("answers") { results.size == 2 }
            // An empty body is the second case expected to turn into an empty string.
            body.set("")
            Utils.updates(context, collect)
            Utils.results("bayern", 0, collect, context)
            waitFor("empty answers") { results.size == 4 }
            assertEquals(listOf("", "", "", ""), results)
        } finally {
            // stubs.port still names the stopped port afterwards, so the next request meets a
            // refused connection and reports NoConnectionError.
            html.stop(0)
        }

        results.clear()
        Utils.results("bayern", 0, collect, context)
        waitFor("refused") { results.size == 1 }
        assertEquals("NoConnectionError", results.single())
    }

    @Test
    fun feedParsingSortsAndTurnsErrorsIntoOneCard() {
        // Ids 3, 9, 5 come back as 9, 5, 3, so the list is sorted by id with the highest first; a
        // code-less empty items array gives an empty list.
        val sorted = UtilsL.getList("""{"code":"200","items":[{"id":3,"produkt":"a"},{"id":9,"produkt":"b"},{"id":5,"produkt":"c"}]}""")
        assertEquals(listOf(9, 5, 3), sorted.map { it.id })
        assertEquals(0, UtilsL.getList("""{"items":[]}""").size)

        // Null, an empty object, JSON null and a code with an empty items array each give a single
        // card carrying the no-data reason.
        assertEquals("Ein Fehler ist aufgetaucht - keine Daten!", UtilsL.getList(null).single().grund)
        assertEquals("Ein Fehler ist aufgetaucht - keine Daten!", UtilsL.getList("{}").single().grund)
        assertEquals("Ein Fehler ist aufgetaucht - keine Daten!", UtilsL.getList("null").single().grund)
        assertEquals("Ein Fehler ist aufgetaucht - keine Daten!", UtilsL.getList("""{"code":"200","items":[]}""").single().grund)
        // Text that is not JSON, such as the connection-error result, gives the server-unreachable
        // card with no warning type.
        val unreadable = UtilsL.getList("NoConnectionError").single()
        assertEquals("App-Nachricht", unreadable.produkt)
        assertEquals("Ein Fehler ist aufgetaucht - Server nicht erreichbar!", unreadable.grund)
        assertEquals(null, unreadable.warnungstyp)
    }

    @Test
    fun requestsShareOneQueue() {
        // Four requests come from two helpers, and at most four new NetworkDispatcher threads (one
        // Volley queue's worth) may appear, which shows they share one queue.
        val threads = volleyThreads()
        val helper = ConnectionHelper(context)
        helper.userUpdate()
        helper.devErrorNotification("x")
        val ignore = object : ResultInterface {
            override fun onResult(result: String) {}
        }
        Utils.updates(context, ignore)
        Utils.results("bayern", 0, ignore, context)
        assertTrue(volleyThreads() - threads <= 4)
    }

    @Test
    fun requestUtilBuildsTheQueryString() {
        // With no parameters the URL stays bare, without a question mark; values are form-encoded
        // in map order, with a space as + and é as its UTF-8 bytes.
        assertEquals("u", RequestUtil.stringRequestGETOverrideParam("u", emptyMap()))
        assertEquals(
            "u?a=b+c&d=%C3%A9%26",
            RequestUtil.stringRequestGETOverrideParam("u", linkedMapOf("a" to "b c", "d" to "é&"))
        )
    }

    @Test
    fun installIdStaysTheSame() {
        // Reading the id twice and from the INSTALLATION file shows it is written once and then
        // reused.
        val id = InstallID.id(context)
        assertEquals(id, InstallID.id(context))
        assertEquals(id, File(context.filesDir, "INSTALLATION").readText())
    }

    @Test
    fun utilsHelpers() {
        // Only the shape is checked, time then day.month.year, because the value is the current
        // time.
        assertTrue(Regex("""\d\d:\d\d:\d\d \d\d\.\d\d\.\d{4}""").matches(Utils.getDate()))
        assertEquals("a+b%26c%C3%BC", Utils.urlEncode("a b&cü"))
        assertEquals(false, Utils.isAppInstall("com.whatsapp", context))
        // The package lookup is expected to ignore case, since the app's own id in capitals counts
        // as installed.
        assertEquals(true, Utils.isAppInstall("DE.BRIRATRA.LEBENSMITTEL_WARNUNG", context))

        // The given DATE comes through, the lite flag appears as a string, and a missing token
        // becomes an empty string.
        val map = Utils.defaultHashMap(context, true, mapOf("DATE" to "gestern"))
        assertEquals("gestern", map["DATE"])
        assertEquals("true", map["IS_LITE"])
        assertEquals("", map["TOKEN"])
        assertEquals(InstallID.id(context), map["installationID"])
    }

    @Test
    fun emulatorIsTakenFromTheBuild() {
        // Only the fingerprint and model are changed; a generic fingerprint is expected to mark an
        // emulator, and that text ends with a space.
        org.robolectric.shadows.ShadowBuild.setFingerprint("generic/sdk/x86")
        assertEquals("Emulator erkannt ", Utils.isEmulator())
        org.robolectric.shadows.ShadowBuild.setFingerprint("google/panther/panther:14")
        org.robolectric.shadows.ShadowBuild.setModel("Pixel 7")
        assertEquals("", Utils.isEmulator())
    }

    @Test
    fun preferencesStoreOnlyPlainTypes() {
        val prefs = ContextSingleton.getInstance()
        prefs.save("n", 3)
        val set: Set<String>? = setOf("x")
        prefs.save("s", set)
        assertEquals(3, prefs.getInt("n", 0))
        assertEquals(setOf("x"), prefs.getStringSet("s", null))
        // A Double is rejected with this message, because SharedPreferences has no double type.
        assertEquals("Only primitive types can be stored in SharedPreferences",
            runCatching { prefs.save("d", 1.5) }.exceptionOrNull()!!.message)

        // After liteRemoveObsolete, the notification flag reads false even with true as the
        // default; removeAll then leaves no entries.
        prefs.liteRemoveObsolete()
        assertEquals(false, prefs.getBoolean("notification", true))
        prefs.removeAll()
        assertTrue(prefs.all.isEmpty())
    }
}
