/*
 * Lists report reasons in a RecyclerView where only one reason can be selected. A tapped row
 * restyles itself at once, asks the adapter to select its position, and then notifies the listener
 * with its text. selectPosition records the position and reason and rebinds the old and new rows.
 * onBindViewHolder then gives the selected row the highlighted style and every other row the
 * normal one.
 */
package app.telranix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import feature.R

class ReportReasonAdapter(private val items: List<String>) :
    RecyclerView.Adapter<ReportReasonAdapter.ReasonViewHolder>() {

    /**
     * -1 means nothing is selected, and selectedReason stays empty until the first selection.
     */
    private var selectedPosition: Int = -1
    private var selectedReason: String = ""
    private var listener: ReasonSelectListener? = null

    interface ReasonSelectListener {
        fun onReasonSelected(reason: String)
    }

    class ReasonViewHolder(itemView: View, adapter: ReportReasonAdapter) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Copied from the adapter at bind time, so a listener set on the adapter later reaches a
         * row only when that row is next bound.
         */
        private var listener: ReasonSelectListener? = null

        private var currentContent: String = ""
        /**
         * Set on each bind; the click handler uses the position from the most recent bind.
         */
        private var currentPosition: Int = RecyclerView.NO_POSITION

        init {
            itemView.findViewById<ConstraintLayout>(R.id.root)!!.setOnClickListener {
                // The tapped row is highlighted before the rebind that selectPosition requests.
                applySelectedStyle()
                adapter.selectPosition(currentPosition)
                listener?.onReasonSelected(currentContent)
            }
        }

        fun setListener(listener: ReasonSelectListener?) {
            this.listener = listener
        }

        fun setPosition(position: Int) {
            this.currentPosition = position
        }

        fun bindContent(content: String) {
            this.currentContent = content
            itemView.findViewById<TextView>(R.id.tv_reason)!!.text = content
        }

        fun applySelectedStyle() {
            itemView.findViewById<ConstraintLayout>(R.id.root)!!.background =
                itemView.context.resources.getDrawable(ui.R.drawable.bg_rounded_corner_6_comment_report_select)
            itemView.findViewById<TextView>(R.id.tv_reason)!!.setTextColor(itemView.resources.getColor(theme.R.color.c_ff002b))
        }

        fun applyNormalStyle() {
            itemView.findViewById<ConstraintLayout>(R.id.root)!!.background =
                itemView.context.resources.getDrawable(ui.R.drawable.bg_rounded_corner_6_comment_report)
            itemView.findViewById<TextView>(R.id.tv_reason)!!.setTextColor(itemView.resources.getColor(theme.R.color.c_black_80))
        }
    }

    fun setListener(listener: ReasonSelectListener?) {
        this.listener = listener
    }

    fun selectPosition(position: Int) {
        val previousSelected = selectedPosition
        selectedPosition = position
        selectedReason = items[position]
        // Rebinding the previous row resets its style to normal, and rebinding the new one
        // highlights it.
        notifyItemChanged(previousSelected)
        notifyItemChanged(selectedPosition)
    }

    /**
     * Returns an empty string until a reason has been selected.
     */
    fun getSelectedReason(): String {
        return selectedReason
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.report_reason_item, parent, false)
        return ReasonViewHolder(itemView, this)
    }

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        val item = items[position]
        holder.bindContent(item)
        holder.setPosition(position)
        holder.setListener(listener)
        if (position == selectedPosition) {
            holder.applySelectedStyle()
        } else {
            holder.applyNormalStyle()
        }
    }

    override fun getItemCount(): Int = items.size
}
