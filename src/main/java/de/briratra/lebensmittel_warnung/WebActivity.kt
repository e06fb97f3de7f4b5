/*
 * Displays one warning page in a WebView and offers ways to share its details. onCreate reads the
 * URL and text extras from the launching Intent and picks a path: a local file loads directly, the
 * app's own store link opens the store and closes, and any other URL is fetched with Volley, has
 * asset JavaScript injected, and is loaded as HTML. A custom WebViewClient serves cached images
 * and styles, sends outside links to other apps and reveals the page once loading finishes. The
 * menu handlers build share text from the same fields through infoText, and Facebook share results
 * come back through the FacebookCallback methods.
 */
package de.briratra.lebensmittel_warnung

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.SafeBrowsingResponse
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.view.MenuItemCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.StringRequest
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import de.briratra.lebensmittel_warnung.databinding.ActivityWebBinding
import de.briratra.lebensmittel_warnung.interfaces.WebInterface
import de.briratra.lebensmittel_warnung.uis.ACActivity
import de.briratra.lebensmittel_warnung.utils.RequestUtil
import de.briratra.lebensmittel_warnung.utils.Utils
import de.briratra.lebensmittel_warnung.utils.helper.BetterActivityResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Also acts as the Facebook share callback, which onCreate registers with shareDialog.
 */
class WebActivity : ACActivity(), FacebookCallback<Sharer.Result> {

    private lateinit var binding:ActivityWebBinding

    /**
     * Created near the end of onCreate, before it is handed to shareDialog.registerCallback;
     * onActivityResult forwards results to it.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Rebuilt on each Facebook share tap, so it always matches the current fields.
     */
    private var linkContent: ShareLinkContent? = null
    private lateinit var shareDialog: ShareDialog

    /**
     * All four fields come from Intent extras and stay null when an extra is absent; string
     * templates then print them as "null".
     */
    private var _url: String? = null
    private var _title: String? = null
    private var _grund: String? = null
    private var _typ: String? = null
    /**
     * When true, onCreateOptionsMenu leaves out the share items and only the up button remains.
     */
    private var noMenu = false
    /**
     * Set when the page fetch fails and the URL is handed to an outside app, so that returning
     * here closes this screen.
     */
    private var backOnResume = false

    private val activityLauncher = BetterActivityResult.registerActivityForResult(this)

    /**
     * Stays null unless registerForActivityResult creates it; startActivityForResult relies on
     * that through a safe call.
     */
    private var resultHandler: ActivityResultLauncher<Intent>? = null
    /**
     * Holds the code passed to startActivityForResult until the result arrives, then goes back to
     * -1.
     */
    private var requestCode = -1

    /**
     * With withoutUrl true the text opens with a hashtag and has no URL, for services that take
     * the link separately; with false it has no hashtag and the URL comes last. For example, _typ
     * "Bedarfsgegenstand" yields "#Bedarfsgegenstandswarnung!" and any other type T yields
     * "#Twarnung!".
     */
    private fun infoText(withoutUrl:Boolean=true):String{
        return if (withoutUrl) {
            if (_typ == "Bedarfsgegenstand") {
                "#${_typ}swarnung!\n\r$_title\n\r$_grund\n\r".trimIndent()
            } else {
                "#${_typ}warnung!\n\r$_title\n\r$_grund\n\r".trimIndent()
            }
        }else{
            // Same heading rule as above, with no leading hash and _url added as the final line.
            if (_typ == "Bedarfsgegenstand") {
                "${_typ}swarnung!\n\r$_title\n\r$_grund\n\r$_url".trimIndent()
            } else {
                "${_typ}warnung!\n\r$_title\n\r$_grund\n\r$_url".trimIndent()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The SDK is fully initialized before the ShareDialog is built, because the dialog depends
        // on it.
        FacebookSdk.fullyInitialize()
        shareDialog = ShareDialog(this)

        setSupportActionBar(binding.toolbarWeb)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Daten werden geladen!"
        // Safe browsing starts only where the WebView supports the feature; the result callback is
        // left empty.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(this) { success: Boolean ->
            }
        }
        // Hidden until onPageFinished, so the "loading" title shows instead of a blank page.
        binding.webView.visibility = View.GONE
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        // Local file access and file-URL cross-origin access are switched off, which limits what
        // loaded pages can reach on the device.
        binding.webView.settings.allowFileAccess = false
        binding.webView.settings.allowUniversalAccessFromFileURLs = false
        binding.webView.settings.databaseEnabled = false
        // Runs only when the extras Bundle exists; the later `!!` on intent.extras depend on that.
        if (intent.hasExtra("url")) {
            if (intent.extras!!.getString("url") != null) {
                _url = intent.extras!!.getString("url")
                // Any URL that contains a file scheme is loaded as it is, without a network
                // request.
                if (_url!!.contains("file://")){
                    binding.webView.loadUrl(_url!!)
                }else if (_url!!.contains("https://play.google.com/store/apps/details?id=de.briratra.lebensmittel_warnung")){
                    // A link to this app's store listing opens the store app directly and closes
                    // this screen.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                        finish()
                    } catch (e: ActivityNotFoundException) {
                        // With no store app installed, the web store page is opened instead, and
                        // the screen still finishes.
                        startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                        finish()
                    }
                }else {
                    // Other URLs are fetched as text so the HTML can be changed before the WebView
                    // shows it.
                    val request = object : StringRequest(
                        _url, {
                            // Every literal "<head>" in the response is replaced by the whole text
                            // of the javascript.js asset.
                            val doc: String = it.replace("<head>", readAssets())
                            // The fixed site base URL makes relative links and resources resolve
                            // against that site, which is where shouldInterceptRequest directs
                            // asset paths.
                            binding.webView.loadDataWithBaseURL(
                                "https://www.lebensmittelwarnung.de",
                                doc,
                                "text/html; charset=UTF-8",
                                null,
                                null
                            )
                        },
                        {
                            // On failure the page opens in an outside app, and onResume later
                            // backs out of this screen.
                            backOnResume = true
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(_url)))
                        }
                    ) {}
                    request.tag = "GET"
                    // Sets an initial timeout of 0 ms and at most 2 retries; the Volley backoff
                    // multiplier scales that timeout for each retry.
                    request.retryPolicy = DefaultRetryPolicy(0, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                    RequestUtil.setPriority(Request.Priority.IMMEDIATE)
                    Utils.requestQueue(this).add(request)
                }
            }
            if (intent.extras!!.getString("title") != null) {
                _title = intent.extras!!.getString("title")
            }
            if (intent.extras!!.getString("grund") != null) {
                _grund = intent.extras!!.getString("grund")
            }
            if (intent.extras!!.getString("warnungstyp") != null) {
                _typ = intent.extras!!.getString("warnungstyp")
                supportActionBar?.subtitle = _typ
            }
            // getBoolean returns false when "noMenu" is missing, so the menu shows by default.
            noMenu = intent.extras!!.getBoolean("noMenu")
        }

        // Gives page scripts an object named AndroidFunction, built with the URL as it stands at
        // this point.
        binding.webView.addJavascriptInterface(WebInterface(_url), "AndroidFunction")

        binding.webView.webViewClient = object : WebViewClient() {

            // Case variants are listed separately because the endsWith checks below are case
            // sensitive.
            private val imageExtensions = arrayOf(
                "jpg",
                "jpeg",
                "png",
                "gif",
                "JPG",
                "JPEG",
                "PNG",
                "GIF",
                "css",
                "CSS",
                "ico",
                "ICO",
                "json"
            )

            // Serves a cached copy if present, otherwise fetches it into the cache directory
            private fun cachedResponse(url: String, source: Uri): WebResourceResponse? {
                try {
                    // The first suffix that matches decides the file; the cache file is named only
                    // by the last path segment, so two paths with the same file name share one
                    // entry.
                    for (_ext in imageExtensions) {
                        if (url.endsWith(_ext)) {
                            val outFile = File(cacheDir.absolutePath + "/" + source.lastPathSegment)
                            if (!outFile.exists()) {
                                // On a cache miss the resource is fetched in the background and
                                // decoded to at most 200×200; this request itself gets no response
                                // from here.
                                val request = ImageRequest(
                                    "$url?maxWidth=200&maxHeight=200",
                                    { bitMap ->
                                        // output File
                                        val fos = FileOutputStream(outFile)
                                        // The bitmap is written as JPEG at quality 100 whatever
                                        // the original extension was.
                                        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos) // JPEG
                                        fos.flush()
                                        fos.close()

                                        // input File
                                        WebResourceResponse("image/$_ext", "UTF-8", FileInputStream(outFile))
                                    },
                                    200,
                                    200,
                                    ImageView.ScaleType.FIT_XY,
                                    Bitmap.Config.ARGB_8888
                                ) {}
                                Utils.requestQueue(
                                    baseContext
                                ).add(request)
                                // Skips to the remaining suffixes, so a miss normally ends in a
                                // null return and a default load.
                                continue
                            }
                            // On a cache hit the stored file is streamed back to the WebView
                            // instead of a network load.
                            return WebResourceResponse("image/$_ext", "UTF-8", FileInputStream(outFile))
                        }
                    }
                } catch (ignored: Exception) {
                }
                // Null, including after any exception in the loop, makes the caller fall back to
                // the default WebView loading.
                return null
            }

            // Only the path of each request is kept and joined to the fixed site host, so queries
            // and the original host are dropped before the cache lookup.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val uri = request!!.url
                    val url = uri.path
                    if (url != null) {
                        cachedResponse(
                            "https://www.lebensmittelwarnung.de$url",
                            uri
                        )?.let { return it }
                    }
                }
                // Reached for requests with no path and for any resource that cachedResponse did
                // not serve.
                return super.shouldInterceptRequest(view, request)
            }

            // The string-URL variant is overridden, and it handles every http or https navigation
            // the page starts.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    val _intent = Intent(Intent.ACTION_VIEW)
                    // Any URL that contains "pdf" anywhere is sent with the PDF MIME type, so PDF
                    // viewers are offered.
                    if (url.contains("pdf"))
                        _intent.setDataAndType(Uri.parse(url), "application/pdf")
                    else
                        _intent.data = Uri.parse(url)
                    _intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    try {
                        startActivity(_intent)
                    } catch (e: ActivityNotFoundException) {
                        // When no app can open the link, the URL goes to the clipboard and a toast
                        // tells the user.
                        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("Url", url)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(
                            this@WebActivity.baseContext,
                            "Keine Anwendung gefunden! Url in Zwischablae kopiert.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // Returning true stops the WebView from loading http(s) links itself, even
                    // when opening them failed.
                    return true
                } else {
                    // Other schemes, and a null URL, are left to the WebView.
                    return false
                }
            }

            override fun onSafeBrowsingHit(
                view: WebView?,
                request: WebResourceRequest?,
                threatType: Int,
                callback: SafeBrowsingResponse?
            ) {
                // Navigate back to a safe page and inform the user.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
                    // backToSafety is called only on Android 8.1 and later; the toast appears
                    // whenever the feature check passes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        callback!!.backToSafety(true)
                    }
                    Toast.makeText(view!!.context, "Unsafe web page blocked.", Toast.LENGTH_LONG)
                        .show()
                }
            }

            // Replaces the loading title with the warning title and shows the WebView once content
            // is ready.
            override fun onPageFinished(view: WebView?, url: String?) {
                supportActionBar?.title = _title
                binding.webView.visibility = View.VISIBLE
                // JavaScript is turned off after a page finishes, so the injected script only runs
                // during that load.
                binding.webView.settings.javaScriptEnabled = false
                super.onPageFinished(view, url)
            }

        }

        // Must exist before registerCallback below and before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create()
        registerForActivityResult()
        shareDialog.registerCallback(callbackManager, this)
    }

    /**
     * As written this returns false, so resultHandler is never created.
     */
    private fun shouldRegisterForActivityResult() : Boolean {
        return false
    }

    private fun registerForActivityResult() {
        if (shouldRegisterForActivityResult()) {
            // The launcher routes its result to onActivityResult with the saved request code, then
            // resets the code to -1.
            resultHandler = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onActivityResult(result.data, requestCode, result.resultCode)
                requestCode = -1
            }
        }
    }

    /**
     * Saves the code for the result callback; while resultHandler is null nothing is launched.
     */
    fun startActivityForResult(requestCode: Int, intent: Intent) {
        this.requestCode = requestCode
        resultHandler?.launch(intent)
    }

    private fun onActivityResult(data: Intent?, requestCode: Int, resultCode: Int) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is called first, and true is returned in both branches so the action bar menu is
     * shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        if (noMenu) {
            //Nur Zurück-Button
            return true
        }
        menuInflater.inflate(R.menu.webview_menu, menu)
        // The WhatsApp item is hidden when that app is not installed, since its handler targets
        // that package directly.
        if (!Utils.isAppInstall("com.whatsapp", baseContext)) {
            menu!!.findItem(R.id.share_whatsapp_menu).isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.share_facebook_menu -> {
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    // The hashtag line uses the same type rule as infoText, with the account tag
                    // in front.
                    val hashTag =
                        if (_typ == "Bedarfsgegenstand") "#ExampleAccount #${_typ}swarnung" else "#ExampleAccount #${_typ}warnung"
                    linkContent = ShareLinkContent.Builder()
                        .setShareHashtag(ShareHashtag.Builder()
                            .setHashtag(hashTag)
                            .build()
                        )
                        .setContentUrl(Uri.parse(_url))
                        .setQuote("$_title\n\n$_grund")
                        .build()
                    shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC)
                }
            }
            R.id.share_twitter_menu -> {
                // The tweet text uses infoText(true), which has no URL, because the link goes in
                // its own url parameter; both values are URL-encoded.
                val url = String.format("https://twitter.com/intent/tweet?via=ExampleAccount&text=%s&url=%s", Utils.urlEncode(infoText(true)),Utils.urlEncode(_url))
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
            R.id.share_whatsapp_menu -> {
                // WhatsApp gets the variant without a hashtag and with the URL, since it takes
                // only one text.
                val txt = infoText(false)
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, txt)
                // Setting the package skips the chooser; onCreateOptionsMenu hides this item when
                // WhatsApp is missing.
                sendIntent.`package` = "com.whatsapp"
                startActivity(sendIntent)
            }
            R.id.action_share_quote->{
                val quoteText = infoText(false)
                // Supplies the provider with the current share text when the item is selected; the
                // `!!` requires the item to carry a ShareActionProvider.
                val mShareActionProvider = MenuItemCompat.getActionProvider(item)
                        as? ShareActionProvider

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, quoteText)
                mShareActionProvider!!.setShareIntent(sendIntent)
            }
        }
        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The toolbar up arrow behaves like the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The three callbacks below only show a toast for the Facebook share result.
     */
    override fun onSuccess(result: Sharer.Result) {
        Toast.makeText(baseContext, "Erfolgreich gepostet!", Toast.LENGTH_LONG).show()
    }

    override fun onCancel() {
        Toast.makeText(baseContext, "Aktion abgebrochen!", Toast.LENGTH_LONG).show()
    }

    override fun onError(error: FacebookException) {
        Toast.makeText(
            baseContext,
            "Ein Fehler ist aufgetreten!",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Reads the whole asset into one string; use closes the reader even if reading throws.
     */
    private fun readAssets(fileName: String = "javascript.js"): String {
        application.assets.open(fileName).bufferedReader().use { return it.readText() }
    }

    override fun onResume() {
        // This check runs before super.onResume, so a screen whose page was handed to an outside
        // app closes as soon as the user returns.
        if (backOnResume) {
            onBackPressed()
        }
        super.onResume()
    }

}
