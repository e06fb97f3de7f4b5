/*
 * Robolectric tests that start Main2Activity against the StubServer and check how the screen
 * reacts to consent, feed answers, menus, the drawer and back presses. Most tests call consent()
 * before launching, because without it the screen asks for consent and sends no feed request.
 * Answers arrive on other threads, so tests poll with waitFor. cards() lays out the RecyclerView
 * by hand to read each card's visible texts.
 */
package de.briratra.lebensmittel_warnung

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : ServerTest() {

    /**
     * setup() runs create, start, post-create, resume and visible, so the returned controller
     * holds a resumed activity.
     */
    private fun launch(): ActivityController<Main2Activity> = Robolectric.buildActivity(Main2Activity::class.java).setup()

    private fun cards(activity: Main2Activity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.cRecyclerView)
        // Robolectric draws no frames, so the list is measured and laid out here; the 100000-pixel
        // height lets every card become a child before childCount is read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 100_000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames). */
    private fun settle(drawer: DrawerLayout) = repeat(50) {
        // Each step advances the clock 20 ms, one second in all, and computeScroll moves the
        // drawer to wherever its scroller is by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        drawer.computeScroll()
    }

    /**
     * index4.php is the feed path, which separates feed requests from registration, update and
     * report traffic.
     */
    private fun feedRequests() = server.requests.filter { it.contains("index4.php") }

    @Test
    fun firstStartAsksForConsentAndOkRestartsTheScreen() {
        val activity = launch().get()
        // With no GDPR flag stored, launching is expected to show the consent AlertDialog at once.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).any { it.startsWith("Beim Start und bei jedem Öffnen") })

        // OK is expected to store the consent flags, finish, and start Main2Activity anew, all
        // before any feed request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ContextSingleton.getInstance().getBoolean("GDPR", false))
        assertFalse(ContextSingleton.getInstance().getBoolean("firstStart2020", true))
        assertTrue(activity.isFinishing)
        assertEquals(Main2Activity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(feedRequests().isEmpty())
    }

    @Test
    fun cancelKeepsAskingAndRequestsNoFeed() {
        val activity = launch().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Waiting for any request gives a feed request, if one were sent, time to reach the server
        // before the check.
        waitFor { server.requests.isNotEmpty() }

        assertFalse(ContextSingleton.getInstance().getBoolean("GDPR", true))
        assertTrue(ContextSingleton.getInstance().getBoolean("firstStart2020", false))
        assertTrue(activity.isFinishing)
        assertTrue(feedRequests().isEmpty())
    }

    @Test
    fun whatsNewShowsAfterConsentAndCloses() {
        consent()
        val activity = launch().get()
        // The what's-new dialog is a fragment tagged WhatsNew and added after start, so the test
        // polls for the tag first.
        waitFor { activity.supportFragmentManager.findFragmentByTag("WhatsNew") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("WhatsNew") as DialogFragment).dialog!!
        val shown = texts(dialog.window!!.decorView)
        assertEquals("Was ist neu in 10.0.2.4114", shown.first())
        assertTrue(shown.containsAll(listOf("Bug", "Library aktualisiert", "Diverse", "schließen")))

        // The close button's id comes from the whatsnew library's resources, not the app's.
        dialog.findViewById<View>(io.github.tonnyl.whatsnew.R.id.button).performClick()
        waitFor { !dialog.isShowing }
    }

    @Test
    fun feedShowsTheStoredStateNewestFirst() {
        consent()
        val activity = launch().get()
        waitFor("cards") { cards(activity).isNotEmpty() }

        assertEquals(
            listOf(
                "Tiefkühl-Beerenmischung, 750 g", "Vollmilchschokolade mit Nüssen, 100 g", "Sesampaste, 300 g",
                "Räucherlachs in Scheiben, 200 g", "Bio-Haferflocken, 500 g"
            ),
            cards(activity).map { it[0] }
        )
        // After the title, a card's texts are reason, date and type, in the order onBindViewHolder
        // fills them.
        assertEquals(listOf("Noroviren nachgewiesen", "14.12.2026", "Lebensmittel"), cards(activity)[0].drop(1))
        // Exactly one feed request, for page 0, is expected on launch.
        assertEquals(listOf("POST api.example/lmw/index4.php?page=0"), feedRequests())
        // Glide loads once the cards are drawn
        waitFor("product image") {
            // Each poll advances the looper 50 ms, so work Glide has posted gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            activity.findViewById<RecyclerView>(R.id.cRecyclerView).getChildAt(0)
                .findViewById<ImageView>(R.id.imageViewProdukt).drawable != null
        }
    }

    @Test
    fun bedarfAddsItsParameterAndTheProductWarnings() {
        consent()
        // With bedarf set, the feed request carries a bedarf parameter and seven cards appear
        // instead of five.
        ContextSingleton.getInstance().save("bedarf", true)
        val activity = launch().get()
        waitFor("cards") { cards(activity).isNotEmpty() }

        assertTrue(feedRequests().single().contains("&bedarf="))
        assertEquals(7, cards(activity).size)
        assertEquals("Silikon-Backform", cards(activity)[1][0])
    }

    @Test
    fun emptyFeedGivesOneErrorCardAndAReport() {
        consent()
        // The server is expected to have no warnings for saarland, which leads to one error card
        // and an Item empty report.
        ContextSingleton.getInstance().save("country_key", "saarland")
        val activity = launch().get()
        waitFor("cards") { cards(activity).isNotEmpty() }

        assertEquals("App-Nachricht", cards(activity).single()[0])
        assertEquals("Ein Fehler ist aufgetaucht - keine Daten!", cards(activity).single()[1])
        waitFor("report") { server.reports.isNotEmpty() }
        assertEquals("Item empty", server.reports.single()["error"])
    }

    @Test
    fun unreachableServerGivesItsErrorCard() {
        consent()
        server.stop()
        val activity = launch().get()
        waitFor("cards") { cards(activity).isNotEmpty() }

        assertEquals(
            listOf("App-Nachricht", "Ein Fehler ist aufgetaucht - Server nicht erreichbar!"),
            cards(activity).single().take(2)
        )
    }

    @Test
    fun offlineMarksTheErrorCard() {
        consent()
        server.stop()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Clearing the active network makes ConnectivityManager report no connection, and the
        // error card's fourth text is expected to say so.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch().get()
        waitFor("cards") { cards(activity).isNotEmpty() }

        assertEquals("Keine Internetverbindung!", cards(activity).single()[3])
    }

    @Test
    fun optionsMenuOpensSettingsAndThePages() {
        consent()
        val activity = launch().get()
        val app = shadowOf(activity.application)

        // Each menu click starts an activity, and nextStartedActivity takes them off the
        // application's queue one at a time, in order.
        shadowOf(activity).clickMenuItem(R.id.setting_menu)
        assertEquals(SettingsActivity::class.java.name, app.nextStartedActivity.component!!.className)

        shadowOf(activity).clickMenuItem(R.id.impressuim_portal_menu)
        val portal = app.nextStartedActivity
        assertEquals(WebActivity::class.java.name, portal.component!!.className)
        assertEquals("https://www.lebensmittelwarnung.de/bvl-lmw-de/impressum", portal.getStringExtra("url"))
        assertEquals("Impressum vom Portal", portal.getStringExtra("title"))
        assertTrue(portal.getBooleanExtra("noMenu", false))

        shadowOf(activity).clickMenuItem(R.id.hinweis_app_menu)
        assertEquals("file:///android_asset/hinweis_app_menu", app.nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun drawerChoiceRetitlesReloadsAndIsRestored() {
        consent()
        val controller = launch()
        val activity = controller.get()
        // Waiting for the launch's feed request ensures the drawer choice makes the second one.
        waitFor("first feed") { feedRequests().size == 1 }
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)

        // Choosing Bayern should store key bayern and position 1, retitle the bar and load a
        // three-card feed; settle then lets the drawer finish closing.
        nav.menu.performIdentifierAction(R.id.nav_bayern, 0)
        waitFor("second feed") { feedRequests().size == 2 && cards(activity).size == 3 }
        settle(drawer)

        assertEquals("Bayern", activity.supportActionBar!!.title)
        assertEquals("bayern", ContextSingleton.getInstance().getString("country_key", null))
        assertEquals(1, ContextSingleton.getInstance().getInt("country_pos", -1))
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // A fresh launch reads the stored key and position back, so the title and the checked item
        // survive.
        val next = launch().get()
        assertEquals("Bayern", next.supportActionBar!!.title)
        assertTrue(next.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_bayern).isChecked)
    }

    @Test
    fun lateAnswerForAnEarlierStateStaysOut() {
        consent()
        val activity = launch().get()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // With the launch, the two choices make three feed requests. Sleeping does not idle the
        // main looper, so all answers wait in its queue until waitFor handles them, and only the
        // last choice's three cards may remain.
        menu.performIdentifierAction(R.id.nav_hessen, 0)
        menu.performIdentifierAction(R.id.nav_bayern, 0)
        while (feedRequests().size < 3) Thread.sleep(20)
        Thread.sleep(500)

        waitFor("cards") { cards(activity).isNotEmpty() }
        assertEquals(3, cards(activity).size)
    }

    @Test
    fun drawerChoiceWithoutConsentOnlyRetitles() {
        val activity = launch().get()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_hessen, 0)
        waitFor { server.requests.isNotEmpty() }

        assertEquals("Hessen", activity.supportActionBar!!.title)
        assertTrue(feedRequests().isEmpty())
        assertEquals(null, ContextSingleton.getInstance().getString("country_key", null))
    }

    @Test
    fun cardOpensItsWarningPage() {
        consent()
        val activity = launch().get()
        waitFor("cards") { cards(activity).isNotEmpty() }
        val list = activity.findViewById<RecyclerView>(R.id.cRecyclerView)

        // The click fires the listener FeedAdapter set, whose intent carries the first item's
        // link, title, reason and type.
        list.getChildAt(0).findViewById<View>(R.id.card_view).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals("https://www.lebensmittelwarnung.de/bvl-lmw-de/detail/lebensmittel/107", intent.getStringExtra("url"))
        assertEquals("Tiefkühl-Beerenmischung, 750 g", intent.getStringExtra("title"))
        assertEquals("Noroviren nachgewiesen", intent.getStringExtra("grund"))
        assertEquals("Lebensmittel", intent.getStringExtra("warnungstyp"))
    }

    @Test
    fun newerVersionShowsTheUpdateCardWhichOpensTheStore() {
        consent()
        val activity = launch().get()
        val card = activity.findViewById<View>(R.id.card_viewUpdate)
        // The update card starts hidden, and the test waits until the update answer makes it
        // visible.
        waitFor("update card") { card.visibility == View.VISIBLE }

        // The update check sends VERSION_CODE as its version parameter.
        assertTrue(server.requests.contains("GET api.example/lmw/update/index.php?version=4114"))
        assertEquals("App Update", texts(card)[0])
        assertEquals("Update von 10.0.2.4114 auf 4200 im PlayStore verfügbar!", texts(card)[1])
        assertTrue(Regex("""\d\d:\d\d:\d\d \d\d\.\d\d\.\d{4}""").matches(texts(card)[2]))
        card.performClick()
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals("https://play.google.com/store/apps/details?id=de.briratra.lebensmittel_warnung", intent.getStringExtra("url"))
    }

    @Test
    fun updateCheckOffAsksNothing() {
        consent()
        // With the update setting false, no update request goes out and the card stays GONE,
        // checked once the feed has shown.
        ContextSingleton.getInstance().save("update", false)
        val activity = launch().get()
        waitFor("cards") { cards(activity).isNotEmpty() }

        assertTrue(server.requests.none { it.contains("update/index.php") })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.card_viewUpdate).visibility)
    }

    @Test
    fun backClosesTheDrawerFirstThenNeedsTwoPresses() {
        consent()
        val activity = launch().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)

        // The first back only closes the open drawer; the next back shows the press-again toast.
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.double_to_close), ShadowToast.getTextOfLatestToast())
        // Two seconds of looper time let the first press lapse, so the next back only counts as a
        // new first press and the back right after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
