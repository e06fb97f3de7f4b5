// Stand-in for the What's New library (not served here): a dialog with a title, one row an item
// and a button that closes it.
package io.github.cytemex.whatsnew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.github.cytemex.whatsnew.databinding.WhatsnewItemBinding
import io.github.cytemex.whatsnew.databinding.WhatsnewMainBinding
import io.github.cytemex.whatsnew.item.WhatsNewItem
import io.github.cytemex.whatsnew.util.PresentationOption

class WhatsNew : DialogFragment() {
    private var items: List<WhatsNewItem> = emptyList()
    var presentationOption = PresentationOption.ALWAYS
    var titleText = ""
    var buttonText = ""

    private class Row(val binding: WhatsnewItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = WhatsnewMainBinding.inflate(inflater, container, false)
        binding.titleTextView.text = titleText
        binding.button.text = buttonText
        binding.button.setOnClickListener { dismiss() }
        binding.itemsRecyclerView.layoutManager = LinearLayoutManager(inflater.context)
        binding.itemsRecyclerView.adapter = object : RecyclerView.Adapter<Row>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Row(WhatsnewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

            override fun onBindViewHolder(holder: Row, position: Int) {
                holder.binding.itemTitleTextView.text = items[position].title
                holder.binding.itemContentTextView.text = items[position].content
            }

            override fun getItemCount() = items.size
        }
        return binding.root
    }

    /** PresentationOption.ALWAYS: shows the dialog on every call. */
    fun presentAutomatically(activity: AppCompatActivity) {
        show(activity.supportFragmentManager, "WhatsNew")
    }

    companion object {
        fun newInstance(vararg items: WhatsNewItem) = WhatsNew().apply { this.items = items.toList() }
    }
}
