/*
 * Shows a list of Items as cards in a RecyclerView. onBindViewHolder fills each card's text views
 * from one item, loads its image with Glide, and wires a click that starts WebActivity with the
 * item's link, title, reason and type as extras. As a Glide preload model provider, it offers each
 * position's single item and a request for its image, so images can load ahead of scrolling.
 */
package de.briratra.lebensmittel_warnung.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import de.briratra.lebensmittel_warnung.WebActivity
import de.briratra.lebensmittel_warnung.databinding.CardViewRowBinding
import de.briratra.lebensmittel_warnung.model.Items
import de.briratra.lebensmittel_warnung.utils.helper.ContextSingleton

/**
 * One card a warning; a tap opens its page in WebActivity.
 */
class FeedAdapter(private val list: ArrayList<Items>) : RecyclerView.Adapter<FeedAdapter.ViewHolder>(),
    ListPreloader.PreloadModelProvider<Items> {

    class ViewHolder(val binding: CardViewRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(CardViewRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Runs again for every reused holder, so each text, the image and the click listener are set
     * anew and a recycled card keeps nothing from its previous item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.binding.textViewTitle.text = item.produkt
        holder.binding.textViewGrund.text = item.grund
        holder.binding.textViewDate.text = item.datum
        holder.binding.textViewType.text = item.warnungstyp
        Glide.with(holder.itemView.context).load(item.bild).into(holder.binding.imageViewProdukt)
        holder.binding.cardView.setOnClickListener {
            val intent = Intent(it.context, WebActivity::class.java)
            intent.putExtra("url", item.link)
            intent.putExtra("title", item.produkt)
            intent.putExtra("grund", item.grund)
            intent.putExtra("warnungstyp", item.warnungstyp)
            it.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * Gives one preload model per position: a preloader asking for position 3 gets only list[3].
     */
    override fun getPreloadItems(position: Int): MutableList<Items> = mutableListOf(list[position])

    override fun getPreloadRequestBuilder(item: Items): RequestBuilder<*> =
        Glide.with(ContextSingleton.getInstance().applicationContext).load(item.bild)
}
