/*
 * FinesListListener is how the picker and the fines list reach their host. FinesDocAdapter builds
 * the picker's entries from a fixed docs list plus a leading all-documents entry. It keeps the
 * selected entry in column. A click moves column, rebinds only the old and new entries so their
 * colours swap, and then reports the chosen document through onDocSelected.
 */
package org.fenromex.data.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.core.FinesHelper
import app.core.ResourceUtils
import org.fenromex.R
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.ui.fragments.FragmentFinesAbstract

/**
 * What the fines list (FinesListFragment) offers to its document picker and to the screen that
 * hosts it.
 */
interface FinesListListener {
    /** The road fines are checked again. */
    fun onRefresh()

    /** True while the fines tab (not the road fines tab) is shown. */
    fun isRoadsMode(): Boolean

    /** A document was picked; null means all documents. */
    fun onDocSelected(info: DocInfoFines?)

    fun setBannerState(value: Int)

    fun setFineSubmitted(value: Boolean)

    /** Opens the car document form for the road fines of a document. */
    fun openRoadFinesPage(fragment: FragmentFinesAbstract, docIndex: Int, from: String, aggregatedRequest: Boolean)

    /** The road fines of all documents are requested again. */
    fun refreshList()

    /** True when the document picker is shown (more than one document). */
    fun isOverdueHidden(): Boolean

    fun isEmptyList(): Boolean
}

/**
 * The horizontal document picker above the fines list: "all documents" first, then one entry per
 * document. [column] is the selected entry (0: all documents).
 */
class FinesDocAdapter(
    private val activity: FragmentActivity,
    private val listener: FinesListListener,
    private val docs: List<DocInfoFines>,
    private var column: Int
) : RecyclerView.Adapter<FinesDocAdapter.DocHolder>() {

    /**
     * Holds the single tab TextView; the whole item view takes the clicks.
     */
    class DocHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvDocTab)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocHolder {
        return DocHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fines_doc_tab, parent, false))
    }

    /**
     * One more than docs for the leading all-documents entry: two documents give three entries.
     */
    override fun getItemCount(): Int = docs.size + 1

    override fun onBindViewHolder(holder: DocHolder, position: Int) {
        holder.title.text = if (position == 0) {
            activity.getString(R.string.my_fines_all_docs)
        } else {
            // Entries after the first are shifted by one, so position 2 shows docs[1].
            FinesHelper.getDisplayName(activity, docs[position - 1], false)
        }
        // column is only compared here, so a value outside 0..docs.size leaves every entry
        // unselected.
        val selected = position == column
        holder.title.setBackgroundColor(
            ResourceUtils.getColor(activity, if (selected) R.color.secondary else R.color.card_grey_back)
        )
        holder.title.setTextColor(
            ResourceUtils.getColor(activity, if (selected) R.color.white else R.color.my_primary_text_default_material_light)
        )
        holder.itemView.setOnClickListener {
            // Read when the click happens rather than taken from bind time, because the position
            // may have changed since; NO_POSITION means the holder is not bound now.
            val pos = holder.bindingAdapterPosition
            // A click on the selected entry does nothing, so onDocSelected fires only when the
            // choice changes.
            if (pos == RecyclerView.NO_POSITION || pos == column) return@setOnClickListener
            val old = column
            column = pos
            // Rebinding both entries swaps their colours before the listener hears of the new
            // choice.
            notifyItemChanged(old)
            notifyItemChanged(pos)
            // Entry 0 is reported as null (all documents); entry 2 is reported as docs[1].
            listener.onDocSelected(if (pos == 0) null else docs[pos - 1])
        }
    }
}
