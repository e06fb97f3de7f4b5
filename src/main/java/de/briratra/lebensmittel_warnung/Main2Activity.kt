/*
 * Shows a list of items for a region chosen in a navigation drawer. onCreate builds the screen and
 * shows a consent dialog when the stored flags call for it. Only after consent does it call
 * getContent with the region saved in ContextSingleton. getContent and setCountry store the region
 * key, name and menu position, then go sends a request and adds the parsed result to the current
 * list. The options menu opens settings or WebActivity pages, leaving takes two back presses
 * within two seconds, and each onResume sends all stored preferences through
 * ConnectionHelper.userUpdate.
 */
package de.briratra.lebensmittel_warnung

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.google.android.material.navigation.NavigationView
import de.briratra.lebensmittel_warnung.adapter.FeedAdapter
import de.briratra.lebensmittel_warnung.databinding.ActivityMain2Binding
import de.briratra.lebensmittel_warnung.databinding.ContentMainBinding
import de.briratra.lebensmittel_warnung.interfaces.ResultInterface
import de.briratra.lebensmittel_warnung.model.Items
import de.briratra.lebensmittel_warnung.uis.ACActivity
import de.briratra.lebensmittel_warnung.utils.UpdateUtil
import de.briratra.lebensmittel_warnung.utils.Utils
import de.briratra.lebensmittel_warnung.utils.UtilsL
import de.briratra.lebensmittel_warnung.utils.helper.ConnectionHelper
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton

class Main2Activity : ACActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Page index passed to ConnectionHelper.result; nothing in this class changes it, so every
     * request uses 0.
     */
    private var page: Int = 0
    /**
     * Replaced on each getContent call; the callback in go calls notifyDataSetChanged on whichever
     * adapter is in this field when the answer arrives.
     */
    private var viewAdapter: RecyclerView.Adapter<*>? = null
    private var list: ArrayList<Items> = ArrayList()
    /**
     * Drawer menu items in menu order, filled once in onCreate; setCountry uses indexOf on this
     * list to get the position saved as country_pos.
     */
    private val items: MutableList<MenuItem> = mutableListOf()
    /**
     * Set by the first back press and cleared by a delayed post two seconds later.
     */
    private var doubleBackToExitPressedOnce = false

    private lateinit var binding: ActivityMain2Binding
    private lateinit var contentBinding: ContentMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Everything below needs KitKat or newer; on older versions the else branch shows only the
        // version dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            binding = ActivityMain2Binding.inflate(layoutInflater)
            contentBinding = binding.includeLayoutContent

            setContentView(binding.root)

            setSupportActionBar(contentBinding.toolbar)

            contentBinding.cRecyclerView.setHasFixedSize(true)
            contentBinding.cRecyclerView.layoutManager =
                    LinearLayoutManager(applicationContext)

            // The logo sits inside the NavigationView's first header view, so it is looked up
            // there and not in the activity layout.
            val header = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
            val navLogo: ImageView = header.findViewById(R.id.imageViewGeier)

            Glide.with(ContextSingleton.getInstance().applicationContext)
                .load(ContextCompat.getDrawable(this, R.drawable.logo_0))
                .override(600, 200)
                .fitCenter()
                .placeholder(android.R.drawable.ic_menu_gallery)
                .into(navLogo)

            // Tapping the header logo opens the portal website with ACTION_VIEW, which is handled
            // by whichever app can show it.
            navLogo.setOnClickListener {
                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.data = Uri.parse("https://www.lebensmittelwarnung.de")
                startActivity(openURL)
            }

            // The dialog shows when GDPR was never accepted or firstStart2020 is still true; the
            // defaults make a fresh install see it.
            if (
                    !ContextSingleton.getInstance().getBoolean("GDPR", false) ||
                    ContextSingleton.getInstance().getBoolean("firstStart2020",true)
            ) {
                val dialog = AlertDialog.Builder(this)
                dialog.setCancelable(false)
                dialog.setView(R.layout.activity_gdpr)
                // Accepting stores both flags, then finish plus startActivity(intent) recreates
                // this screen, so onCreate runs again, takes the else branch and loads content.
                dialog.setPositiveButton(android.R.string.ok) { d: DialogInterface, _: Int ->
                    ContextSingleton.getInstance().save("GDPR",true)
                    ContextSingleton.getInstance().save("firstStart2020",false)
                    d.dismiss()
                    finish()
                    startActivity(intent)
                }

                // Declining stores flags that make the dialog return on the next launch, and
                // closes the screen without loading anything.
                dialog.setNegativeButton(android.R.string.cancel) { d: DialogInterface, _: Int ->
                    ContextSingleton.getInstance().save("GDPR",false)
                    ContextSingleton.getInstance().save("firstStart2020",true)
                    d.dismiss()
                    finish()
                }

                dialog.show()
            } else {
                // Reached only when consent is stored and firstStart2020 is false.
                UpdateUtil.whatsNew(this)
            }


            // Restores the last region name saved by getContent; the default is used before any
            // region was picked.
            val countryName: String = ContextSingleton.getInstance()
                .getString("country_name", "Deutschlandweit").toString()

            supportActionBar!!.title = countryName

            supportActionBar!!.subtitle = Utils.isEmulator()

            //region drawer

            val toggle = ActionBarDrawerToggle(
                    this, binding.drawerLayout, contentBinding.toolbar, R.string.open, R.string.close
            )
            binding.drawerLayout.addDrawerListener(toggle)
            toggle.syncState()
            binding.navView.setNavigationItemSelectedListener(this)

            val menu: Menu = binding.navView.menu
            val size = menu.size()
            if (size > 0) {
                for (i in 0 until size) {
                    val item = menu.getItem(i)
                    this.items.add(item)
                }
            }

            // Saved drawer position of the last region, used to mark its item checked; 16 is the
            // fallback when nothing has been saved.
            val activeCountryPosition = ContextSingleton.getInstance().getInt("country_pos", 16)

            menu.getItem(activeCountryPosition).isChecked = true

            //endregion

            UtilsL.sendTokenInstallId()

            // Without stored consent no request is made, so the list stays empty.
            if (ContextSingleton.getInstance().getBoolean("GDPR", false)) {
                val key = ContextSingleton.getInstance()
                    .getString("country_key", "deutschlandweit")

                if (key != null) {
                    getContent(key, countryName, activeCountryPosition)
                }
            }
        } else {
            // Reached only when SDK_INT is below KITKAT; the MAX value appears only in the message
            // text.
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Android-Version")

            val preMessage: String = "Die verwendete Android-Version wird nicht unterstützt." +
                    "\n\nIST: %s" +
                    "\nMIN: %s (Android 4.4 KITKAT)" +
                    "\nMAX: %s (Android 10.0 Q)"

            // The three %s slots take the running SDK number, then the KITKAT and Q constants; for
            // example, a device on SDK 18 shows 18 after IST.
            val message = String.format(
                preMessage,
                Build.VERSION.SDK_INT.toString(),
                Build.VERSION_CODES.KITKAT,
                Build.VERSION_CODES.Q
            )

            builder.setMessage(message)

            builder.setPositiveButton(getString(android.R.string.ok))
            { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // The dialog cannot be cancelled, so OK is the only way out, and it closes the
                // activity.
                this.finish()
            }

            builder.setCancelable(false)
            builder.show()
        }
    }

    /**
     * Stores the region key, display name and drawer position first, so a later onCreate restores
     * this region. It then attaches a new adapter and preloader and starts the request through go.
     */
    private fun getContent(
            countryKey: String = "deutschlandweit",
            title: String = "Deutschlandweit",
            position: Int
    ) {
        ContextSingleton.getInstance().save("country_key", countryKey)
        ContextSingleton.getInstance().save("country_name", title)
        ContextSingleton.getInstance().save("country_pos", position)

        // Each call creates a fresh list and adapter. The callback in go() appends to the list
        // that was current when it was asked, so a late answer never reaches a newer region.
        list = ArrayList()

        viewAdapter = FeedAdapter(this.list)

        val sizeProvider = ViewPreloadSizeProvider<Items>()

        // The preloader uses the adapter as its model provider and preloads up to 5 items ahead of
        // the scroll position.
        val preloader = RecyclerViewPreloader<Items>(
            GlideApp.with(ContextSingleton.getInstance().applicationContext),
                viewAdapter as FeedAdapter,
                sizeProvider,
                5
        )

        contentBinding.cRecyclerView.setHasFixedSize(true)

        contentBinding.cRecyclerView.adapter = viewAdapter

        // Removes the previous region's preloader before adding the new one, so scrolling does not
        // drive a preloader bound to an old adapter.
        contentBinding.cRecyclerView.clearOnScrollListeners()
        contentBinding.cRecyclerView.addOnScrollListener(preloader)

        this.go(countryKey)
    }

    private fun go(countryKey: String) {
        // The progress view stays visible until onResult hides it.
        contentBinding.addressLookingUp.visibility = View.VISIBLE
        val shown = list

        ConnectionHelper(baseContext).result(
                countryKey,
                page,
                object : ResultInterface {
                    // This hides the progress view, appends the parsed items to the list of the
                    // region it was asked for and redraws the whole list.
                    override fun onResult(result: String) {
                        contentBinding.addressLookingUp.visibility = View.GONE

                        shown.addAll(UtilsL.getList(result))

                        viewAdapter?.notifyDataSetChanged()
                    }

                }
        )

        // Runs right after the request is started, without waiting for its answer.
        UtilsL.update(this, contentBinding.cardViewUpdate)
    }

    /**
     * Returning true makes the inflated settings menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.settings_menu, menu)

        return true
    }

    /**
     * Each matched branch starts another screen, and the call then still goes to super, whose
     * result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.setting_menu -> {
                val intent = Intent(baseContext, SettingsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            R.id.daten_portal_menu -> intentMenuUrl(
                "datenschutzhinweise",
                resources.getString(R.string.datenschutz_vom_portal)
            )
            R.id.hinweis_portal_menu -> intentMenuUrl(
                "hinweise_zum_portal",
                resources.getString(R.string.hinweise_zum_portal)
            )
            R.id.impressuim_portal_menu -> intentMenuUrl(
                "impressum",
                resources.getString(R.string.impressum_vom_portal)
            )

            R.id.hinweis_app_menu -> intentMenuUrl(
                "hinweis_app_menu",
                "Hinweise zur App",
                "file:///android_asset/"
            )
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Appends flag to url with no separator, so portal pages are the base path plus the flag and
     * the app hints are the asset folder plus the flag as file name. title and noMenu true go
     * along as extras.
     */
    private fun intentMenuUrl(
        flag: String,
        title: String,
        url: String = "https://www.lebensmittelwarnung.de/bvl-lmw-de/"
    ) {
        val i = Intent(baseContext, WebActivity::class.java)
        i.putExtra("url", url + flag)
        i.putExtra("title", title)

        i.putExtra("noMenu", true)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    /**
     * Maps each drawer entry to a region key. An id with no branch loads nothing, but the drawer
     * still closes, and returning true marks the tapped item selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.nav_hamburg -> setCountry("hamburg", item)
            R.id.nav_mecklenburg_vorpommern -> setCountry("mecklenburgvorpommern", item)
            R.id.nav_bremen -> setCountry("bremen", item)
            R.id.nav_schleswig_holstein -> setCountry("schleswigholstein", item)

            R.id.nav_brandenburg -> setCountry("brandenburg", item)
            R.id.nav_sachsen -> setCountry("sachsen", item)
            R.id.nav_berlin -> setCountry("berlin", item)

            R.id.nav_niedersachsen -> setCountry("niedersachsen", item)
            R.id.nav_nordrhein_westfalen -> setCountry("nordrheinwestfalen", item)

            R.id.nav_rheinland_pfalz -> setCountry("rheinlandpfalz", item)

            R.id.nav_sachsen_anhalt -> setCountry("sachsenanhalt", item)
            R.id.nav_thueringen -> setCountry("thueringen", item)

            R.id.nav_all_warnungen -> setCountry("deutschlandweit", item)

            R.id.nav_baden_wuerttemberg -> setCountry("baden-wuerttemberg", item)
            R.id.nav_hessen -> setCountry("hessen", item)
            R.id.nav_saarland -> setCountry("saarland", item)
            R.id.nav_bayern -> setCountry("bayern", item)
        }

        binding.drawerLayout.closeDrawer(GravityCompat.START)

        return true
    }

    /**
     * With the drawer closed, the first back press only shows a warning; a second press within
     * 2000 ms reaches super and leaves.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()

                return
            }

            this.doubleBackToExitPressedOnce = true
            Toast.makeText(
                    this,
                    getString(R.string.double_to_close),
                    Toast.LENGTH_SHORT
            ).show()

            // Clears the flag two seconds later on the main thread, so a later single press warns
            // again.
            Handler(Looper.getMainLooper()).postDelayed({
                this.doubleBackToExitPressedOnce = false
            }, (2 * 1000).toLong())
        }
    }

    /**
     * Loads the region only when consent is stored, but the toolbar title changes either way. The
     * position comes from items, so it matches the menu index that onCreate checks.
     */
    private fun setCountry(countryKey: String, item: MenuItem) {
        if (ContextSingleton.getInstance().getBoolean("GDPR", false)) {
            getContent(
                    countryKey,
                    item.title.toString(),
                    items.indexOf(item)
            )
        }

        supportActionBar!!.title = item.title.toString()
    }

    /**
     * Copies every entry that ContextSingleton.all returns into a String map, so true becomes
     * "true" and 16 becomes "16", and sends the map with userUpdate before super.onResume.
     */
    override fun onResume() {
        val post = HashMap<String, String>()

        ContextSingleton.getInstance().all.entries.forEach {
                post[it.key] = it.value.toString()
        }

        ConnectionHelper(this).userUpdate(post)

        super.onResume()
    }
}
