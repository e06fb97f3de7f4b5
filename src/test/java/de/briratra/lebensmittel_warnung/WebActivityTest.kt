/*
 * Opens WebActivity on portal and warning URLs and checks how it loads pages, handles links,
 * caches images and shares warnings. open() builds the activity from an intent with url, title,
 * grund, warnungstyp and noMenu, and webView() fetches its WebView so Robolectric's shadow can
 * report what was loaded and which client is set. Fetches go to the server, whose recorded
 * requests some tests check; others check started intents, the clipboard, toasts and the options
 * menu. installApp() runs before each test.
 */
package de.briratra.lebensmittel_warnung

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.widget.ShareActionProvider
import de.briratra.lebensmittel_warnung.interfaces.WebInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebActivityTest : ServerTest() {
    private val portal = "https://www.lebensmittelwarnung.de/bvl-lmw-de/"
    /**
     * A warning detail page; its extras from open() supply the title and reason that the share
     * tests expect.
     */
    private val warning = portal + "detail/lebensmittel/107"

    @Before
    fun install() = installApp()

    /**
     * noMenu true keeps the share items out of the menu, as the first test shows by finding no
     * Facebook item.
     */
    private fun open(url: String, noMenu: Boolean = false): WebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("url", url).putExtra("title", "Tiefkühl-Beerenmischung, 750 g")
            .putExtra("grund", "Noroviren nachgewiesen").putExtra("warnungstyp", "Lebensmittel")
            .putExtra("noMenu", noMenu)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    private fun webView(activity: WebActivity) = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun portalPageIsShownWithTheScriptHeadAndNoShareMenu() {
        val activity = open(portal + "datenschutzhinweise", noMenu = true)
        val web = shadowOf(webView(activity))
        // The page is fetched and then passed to loadDataWithBaseURL, so the test waits until that
        // call has been made.
        waitFor("page") { web.lastLoadDataWithBaseURL != null }

        // The asset javascript.js is HTML beginning with <head>, and the loaded page must contain
        // it directly before the page's <title>.
        val head = activity.assets.open("javascript.js").bufferedReader().readText()
        assertTrue(head.startsWith("<head>"))
        // The base URL is the site root, so relative links in the fetched page resolve against the
        // portal host.
        assertEquals("https://www.lebensmittelwarnung.de", web.lastLoadDataWithBaseURL.baseUrl)
        assertTrue(web.lastLoadDataWithBaseURL.data.contains(head + "\n<title>Datenschutzhinweise</title>"))
        // AndroidFunction is the name under which page scripts reach the WebInterface.
        assertTrue(web.getJavascriptInterface("AndroidFunction") is WebInterface)
        assertNull(shadowOf(activity).optionsMenu.findItem(R.id.share_facebook_menu))
    }

    @Test
    fun appNotesLoadFromTheAssets() {
        val activity = open("file:///android_asset/hinweis_app_menu", noMenu = true)

        // An android_asset URL goes straight to loadUrl and is never fetched, so the server
        // records no request.
        assertEquals("file:///android_asset/hinweis_app_menu", shadowOf(webView(activity)).lastLoadedUrl)
        assertTrue(activity.assets.open("hinweis_app_menu").bufferedReader().readText().contains("<h1>Hinweise zur App</h1>"))
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun failedFetchOpensThePageOutsideAndGoesBack() {
        // The server has no page at fehlt and answers 404, so the fetch fails.
        val controller = Robolectric.buildActivity(
            WebActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("url", portal + "fehlt")
        ).setup()
        val activity = controller.get()
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitFor("view intent") { shadowOf(activity).peekNextStartedActivity() != null }

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(portal + "fehlt", intent.dataString)
        // Pausing and resuming, as coming back from the browser does, must finish the activity.
        controller.pause().resume()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storeLinkOpensTheMarketOrElseTheStorePage() {
        val store = "https://play.google.com/store/apps/details?id=de.briratra.lebensmittel_warnung"
        val activity = open(store)
        assertEquals("market://details?id=de.briratra.lebensmittel_warnung", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)

        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(store)), ResolveInfo().apply { activityInfo = ActivityInfo() })
        shadowOf(app).checkActivities(true)
        val withoutMarket = open(store)
        assertEquals(store, shadowOf(withoutMarket).nextStartedActivity.dataString)
        assertTrue(withoutMarket.isFinishing)
    }

    @Test
    fun linksOpenOutsideOrLandOnTheClipboard() {
        val activity = open(warning)
        val client = shadowOf(webView(activity)).webViewClient

        // false lets the WebView load asset URLs itself; true means the activity handled the URL,
        // here a PDF, by starting a viewer intent typed application/pdf.
        assertFalse(client.shouldOverrideUrlLoading(webView(activity), "file:///android_asset/x"))
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), portal + "merkblatt.pdf"))
        assertEquals("application/pdf", shadowOf(activity).nextStartedActivity.type)

        // With checks on, no app resolves example.org, so the activity copies the URL to the
        // clipboard and shows the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "https://www.example.org/"))
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("https://www.example.org/", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Keine Anwendung gefunden! Url in Zwischablae kopiert.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun imagesAreFetchedIntoTheCache() {
        val threads = volleyThreads()
        val activity = open(warning)
        // A request for a portal image, built by hand the way the WebView would pass it to the
        // client.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(portal + "bild/107.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        // The intercepted image is fetched with maxWidth and maxHeight 200 and saved in cacheDir
        // under its file name, 107.png.
        shadowOf(webView(activity)).webViewClient.shouldInterceptRequest(webView(activity), request)

        waitFor("cached image") { File(activity.cacheDir, "107.png").length() > 0 }
        assertTrue(server.requests.contains("GET www.lebensmittelwarnung.de/bvl-lmw-de/bild/107.png?maxWidth=200&maxHeight=200"))
        // volleyThreads() is counted before and after, so the fetch may add at most four threads.
        assertTrue(volleyThreads() - threads <= 4)
    }

    @Test
    fun warningPageOffersSharingWithWhatsAppOnlyWhenInstalled() {
        // Facebook and Twitter items show on a warning page; the WhatsApp item shows only once
        // com.whatsapp is installed.
        val menu = shadowOf(open(warning)).optionsMenu
        assertTrue(menu.findItem(R.id.share_facebook_menu).isVisible)
        assertTrue(menu.findItem(R.id.share_twitter_menu).isVisible)
        assertFalse(menu.findItem(R.id.share_whatsapp_menu).isVisible)

        // The package is added to Robolectric's package manager, so an activity opened afterwards
        // sees WhatsApp as installed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp" }
        })
        val activity = open(warning)
        assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.share_whatsapp_menu).isVisible)
        shadowOf(activity).clickMenuItem(R.id.share_whatsapp_menu)
        val send = shadowOf(activity).nextStartedActivity
        // The send intent is addressed to com.whatsapp, and its text ends with the warning URL.
        assertEquals("com.whatsapp", send.`package`)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(warning))
    }

    @Test
    fun shareProviderGetsTheWarningsText() {
        val activity = open(warning)

        // Selecting the item fills the ShareActionProvider's chooser model; the model is not
        // public, so the test reads it by reflection from the default share history file.
        activity.onOptionsItemSelected(shadowOf(activity).optionsMenu.findItem(R.id.action_share_quote))

        val model = ReflectionHelpers.callStaticMethod<Any>(
            Class.forName("androidx.appcompat.widget.ActivityChooserModel"), "get",
            ClassParameter.from(Context::class.java, activity),
            ClassParameter.from(String::class.java, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME)
        )
        val shared = ReflectionHelpers.callInstanceMethod<Intent>(model, "getIntent")
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Lebensmittelwarnung!"))
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(warning))
    }

    @Test
    fun twitterGetsTheEncodedTextAndLink() {
        val activity = open(warning)

        shadowOf(activity).clickMenuItem(R.id.share_twitter_menu)

        val url = shadowOf(activity).nextStartedActivity.dataString!!
        // Text and link are URL-encoded in the query: ü becomes %C3%BC, a comma %2C, a space + and
        // the link's slashes %2F, with via and the hashtag ahead of the title.
        assertTrue(url.startsWith("https://twitter.com/intent/tweet?via=ExampleAccount&text=%23Lebensmittelwarnung%21"))
        assertTrue(url.contains("Tiefk%C3%BChl-Beerenmischung%2C+750+g"))
        assertTrue(url.endsWith("&url=https%3A%2F%2Fwww.lebensmittelwarnung.de%2Fbvl-lmw-de%2Fdetail%2Flebensmittel%2F107"))
    }

    @Test
    fun facebookOpensTheShareDialog() {
        val activity = open(warning)

        shadowOf(activity).clickMenuItem(R.id.share_facebook_menu)

        val intent = shadowOf(activity).nextStartedActivity
        // The share dialog runs in the Facebook SDK's own activity, which finds link, quote and
        // hashtag in the params of METHOD_ARGS.
        assertEquals("com.facebook.FacebookActivity", intent.component!!.className)
        val params = intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!
        assertEquals(warning, params.getString("link"))
        // The quote is the title, a blank line and the reason from the intent extras.
        assertEquals("Tiefkühl-Beerenmischung, 750 g\n\nNoroviren nachgewiesen", params.getString("quote"))
        assertEquals("#ExampleAccount #Lebensmittelwarnung", params.getString("hashtag"))
    }
}
