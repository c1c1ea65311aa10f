/*
 * Renders queue entries in a RecyclerView using one of two row layouts, chosen once by isWaiting
 * at construction. submitList swaps in a whole new list and redraws, then onBindViewHolder fills
 * whichever views that layout contains, since every VH lookup may be null.
 */
package com.elleto.queuescreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class QueueAdapter(private val isWaiting: Boolean) : RecyclerView.Adapter<QueueAdapter.VH>() {

    private var items: List<QueueDisplayItem> = emptyList()

    /**
     * Every call rebinds all rows, with no per-item change detection.
     */
    fun submitList(list: List<QueueDisplayItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layout = if (isWaiting) R.layout.item_waiting else R.layout.item_history
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        if (isWaiting) {
            holder.tvIndex?.text = "${item.index}."
            // The customer text wins over number whenever it has any non-whitespace character.
            holder.tvNumber?.text = if (item.customer.isNotBlank()) item.customer else item.number
            holder.tvWindow?.text = item.window
            // Only position 0 shows the dot; recycled views at later positions are reset to GONE
            // so it never lingers.
            holder.dotRed?.visibility = if (position == 0) View.VISIBLE else View.GONE
        } else {
            holder.tvNumber?.text = if (item.customer.isNotBlank()) item.customer else item.number
            holder.tvWindow?.text = item.window
            holder.tvTime?.text = formatTime(item.timestamp)
        }
    }

    override fun getItemCount() = items.size

    private fun formatTime(ts: Long): String {
        // A zero timestamp yields an empty cell instead of a formatted epoch time.
        if (ts == 0L) return ""
        return SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(Date(ts))
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvIndex: TextView? = view.findViewById(R.id.tv_index)
        val tvNumber: TextView? = view.findViewById(R.id.tv_number)
        val tvWindow: TextView? = view.findViewById(R.id.tv_window)
        val tvTime: TextView? = view.findViewById(R.id.tv_time)
        val dotRed: View? = view.findViewById(R.id.dot_red)
    }
}
