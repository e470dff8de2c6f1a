/*
 * Shows the INN records stored in the database as a RecyclerView list and keeps the list current
 * by observing a LiveData query from DatabaseHelper. Each emission replaces innList, recomputes
 * totalFine and refreshes InnAdapter. The adapter maps a header to position 0, the INN rows to the
 * middle positions and an info block to the last position. Row and header clicks hand off to
 * ActivityInnList, ActivityTaxis or BrowserActivity. A delete removes the record through
 * DatabaseHelper, and the changed list then comes back through the same observer.
 */
package org.fenromex.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageUtils as AppUtils
import app.core.ContextColors
import app.core.ResourceUtils as ResourceUtils2
import app.core.StringUtils
import app.core.TextHelper
import com.daimajia.swipe.SwipeLayout
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale
import org.fenromex.R
import org.fenromex.ui.activity.ActivityInnList
import org.fenromex.ui.activity.ActivityTaxis
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.utils.db.DatabaseHelper
import org.fenromex.utils.db.Inn

class FragmentInnList : RestorableFragment() {
    /**
     * Bound in onCreateView; its width is set there before any adapter is attached.
     */
    lateinit var rvInn: RecyclerView
    lateinit var dateBaseHelper: DatabaseHelper
    /**
     * Assigned in onViewCreated from DatabaseHelper and observed with the view lifecycle owner, so
     * updates stop when the view is destroyed.
     */
    lateinit var innLiveData: LiveData<List<Inn>>
    lateinit var innAdapter: InnAdapter
    /**
     * Latest snapshot from the LiveData; the adapter reads it for its item count and for binding,
     * so it must only be replaced on the main thread through the observer.
     */
    private var innList: List<Inn> = ArrayList()
    /**
     * Sum of count over all INNs, rebuilt on each update and shown in the header only when there
     * is more than one INN.
     */
    var totalFine = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rvInn's layoutParams are cast to LinearLayout.LayoutParams below, which requires rvInn's
        // parent in fragment_inn_list to be a LinearLayout.
        val rootView = layoutInflater.inflate(R.layout.fragment_inn_list, null)
        rvInn = rootView.findViewById(R.id.rvInn)
        (rvInn.layoutParams as LinearLayout.LayoutParams).width =
            if (AppUtils.isMediumPhone(requireContext())) ResourceUtils2.getDimensionPx(this, R.dimen.ListWidth) else LinearLayout.LayoutParams.MATCH_PARENT
        // Only looked up here; onViewCreated depends on this having run first.
        dateBaseHelper = DatabaseHelper.getInstance(requireContext())

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        innLiveData = dateBaseHelper.getAllInnLiveData()
        // LiveData delivers only once the view lifecycle is at least STARTED, which comes after
        // onViewCreated returns, so innAdapter is already initialised when updateInnList first
        // runs.
        innLiveData.observe(viewLifecycleOwner) { t ->
            if (requireActivity() is ActivityInnList && t != null) {
                // logOnce is reported only when the host is ActivityInnList; other hosts just get
                // the list update.
                with(requireActivity() as ActivityInnList) {
                    logOnce(t.size)
                }
            }
            innList = t!!
            updateInnList()
        }

        innAdapter = InnAdapter()
        rvInn.layoutManager = LinearLayoutManager(requireContext())
        rvInn.adapter = innAdapter
    }

    /**
     * Example: INNs with counts 2, 0 and 3 give totalFine 5, and then every row and the header are
     * rebound.
     */
    private fun updateInnList() {
        totalFine = 0;
        innList.forEach { totalFine += it.count }
        innAdapter.notifyDataSetChanged()
    }

    inner class InnAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is InnViewHolder) {
                // Position 0 is the header, so the INN for adapter position p is innList[p - 1].
                val doc = innList[position - 1]
                var name = doc.name
                // Falls back to the number when no name is stored, so the number can appear on
                // both lines.
                if (StringUtils.isEmpty(name)) {
                    name = doc.number
                }
                holder.nameView.text = name
                holder.numberView.text = doc.number
                val date = doc.timestamp
                val count = doc.count

                // The timestamp is in seconds and is multiplied by 1000 for Date; zero or a
                // negative value clears the line.
                if (date > 0) {
                    val dateAdd = Date(date * 1000)
                    val sdf = SimpleDateFormat("dd.MM.yyyy", Locale("ru"))
                    // A zero count shows the "none" text with the date in the hint colour;
                    // otherwise TextHelper.pluralize picks a format from TaxisPluralDate that is
                    // filled with the count and the date and drawn in the error colour.
                    if (count == 0)
                    {
                        holder.lastCheckView.text = getString(R.string.TaxisNot, sdf.format(dateAdd))
                        holder.lastCheckView.setTextColor(ContextColors.getColor(requireActivity(), R.color.InputHintColor))
                    }
                    else
                    {
                        holder.lastCheckView.text = Formatter().format(TextHelper.pluralize(count, resources.getStringArray(R.array.TaxisPluralDate)), count, sdf.format(dateAdd)).toString()
                        holder.lastCheckView.setTextColor(ContextColors.getColor(requireActivity(), R.color.errorColor))
                    }
                } else {
                    holder.lastCheckView.text = ""
                }

                // Listeners are reset on every bind so they always refer to the doc at this
                // position.
                holder.editView.setOnClickListener { onItemClick(holder, doc, this@FragmentInnList,it) }
                holder.deleteView.setOnClickListener { onDeleteClick(this@FragmentInnList, doc, it) }
                holder.mainView.setOnClickListener { onTaxisClick(this@FragmentInnList, doc, it) }
            } else if (holder is HeaderViewHolder) {
                holder.addView.setOnClickListener { onAddClick(this@FragmentInnList,it) }
                // The "check all" block appears only with two or more INNs; with zero or one INN
                // it is hidden.
                if (innList.size > 1) {
                    holder.checkAllView.visibility = View.VISIBLE
                    holder.checkAllView.setOnClickListener { onCheckAllClick(this@FragmentInnList, it) }
                    holder.countView.text = if (totalFine == 0)
                    {
                        getString(R.string.TaxisNotAll)
                    }
                    else
                    {
                        Formatter().format(TextHelper.pluralize(totalFine, resources.getStringArray(R.array.TaxisPlural)), totalFine).toString()
                    }
                    // Red when any INN has a positive count, hint colour when the total is zero.
                    holder.countView.setTextColor(if (totalFine > 0) ContextColors.getColor(requireActivity(), R.color.errorColor) else ContextColors.getColor(requireActivity(), R.color.InputHintColor))
                }
                else
                {
                    holder.checkAllView.visibility = View.GONE
                }
            }
            else if (holder is MoreViewHolder) {
                holder.moreView.setOnClickListener { onMoreClick(this@FragmentInnList,it) }
            }
            else {
                // Any holder type other than the three created in onCreateViewHolder raises an
                // exception.
                throw RuntimeException("Не существующий холдер ИНН")
            }
        }

        private fun onMoreClick(fragment: FragmentInnList, view: View) {
            BrowserActivity.openGuaranteePage(fragment.activity, "Список ИНН")
        }

        private fun onAddClick(fragment: FragmentInnList, view: View) {
            (fragment.activity as ActivityInnList).showAddInn(false, null,1)
        }

        /**
         * Hands the whole current list to ActivityTaxis as a Serializable extra; the cast requires
         * the list from the database to be an ArrayList at runtime.
         */
        private fun onCheckAllClick(fragment: FragmentInnList, view: View) {
            val intent = Intent(fragment.activity, ActivityTaxis::class.java)
            intent.putExtra("inn",fragment.innList as ArrayList<Inn>)
            fragment.startActivity(intent)
        }

        private fun onTaxisClick(fragment: FragmentInnList, document: Inn, view: View) {
            // Opens ActivityTaxis for this one INN.
            ActivityTaxis.startActivity(fragment.requireActivity(), document, false)
        }

        /**
         * Removal runs in the fragment's lifecycleScope, so it is cancelled if the fragment is
         * destroyed; the row disappears only when the LiveData emits the new list.
         */
        private fun onDeleteClick(fragment: FragmentInnList, document: Inn, view: View) {
            fragment.lifecycleScope.launch {
                    fragment.dateBaseHelper.removeInn(document)
            }

        }

        /**
         * The swipe is closed 350 ms later so the editor opens first; the Bundle carries the Inn
         * under "inn" for showAddInn.
         */
        private fun onItemClick(holder: RecyclerView.ViewHolder, document: Inn, fragment: FragmentInnList, view: View) {
            (holder as InnViewHolder).swipeLayout.postDelayed({ closeItemSwipe(holder) }, 350)
            val arguments = Bundle()
            arguments.putParcelable("inn", document)
            (fragment.activity as ActivityInnList).showAddInn(false, arguments,1)
        }

        private fun closeItemSwipe(holder: RecyclerView.ViewHolder) {
            (holder as InnViewHolder).swipeLayout.close(true)
        }

        /**
         * View types come from getItemViewType: 0 gives an INN row, 2 the header and 3 the info
         * block.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val rootView: View
            return when (viewType) {
                0 -> {
                    rootView =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_inn, parent, false)
                    InnViewHolder(rootView)
                }
                2 -> {
                    rootView =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_inn_header, parent, false)
                    HeaderViewHolder(rootView)
                }
                3 -> {
                    rootView =
                        LayoutInflater.from(parent.context).inflate(R.layout.payment_info_full, parent, false)
                    MoreViewHolder(rootView)
                }
                else -> {
                    throw RuntimeException("Не существующий холдер ИНН")
                }
            }
        }

        // 2 is the header, 3 the trailing info block, 0 an INN row
        override fun getItemViewType(position: Int): Int {
            return when {
                position == 0 -> {
                    2
                }
                position == itemCount-1 -> {
                    3
                }
                else -> {
                    0
                }
            }
        }

        /**
         * One header and one info block around the INNs; with 3 INNs the count is 5, position 0 is
         * the header, 1 to 3 are rows and 4 is the info block.
         */
        override fun getItemCount(): Int {
            return innList.size+2
        }
        /**
         * The shared info layout has its top and bottom dividers switched on for this list.
         */
        inner class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val moreView:View = itemView.findViewById(R.id.tvMoreSafe)
            init {
                itemView.findViewById<View>(R.id.dividerTop).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.dividerBottom).visibility = View.VISIBLE
            }
        }

        /**
         * Swipe row whose surface opens the taxes screen and whose revealed buttons edit or
         * delete.
         */
        inner class InnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mainView:View = itemView.findViewById(R.id.docInnMain)
            val editView: View = itemView.findViewById(R.id.menuDocEdit)
            val deleteView: View = itemView.findViewById(R.id.menuDocDel)
            val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swLayoutDoc)
            val nameView: TextView = itemView.findViewById(R.id.tvDocInnName)
            val numberView: TextView = itemView.findViewById(R.id.tvDocInnNumber)
            val lastCheckView: TextView = itemView.findViewById(R.id.tvDocInnLastCheck)
        }
        /**
         * Header with the add button and the "check all" block that carries the total.
         */
        inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val addView:View = itemView.findViewById(R.id.tvAddFineDoc)
            val checkAllView:View = itemView.findViewById(R.id.layoutCheckAllInn)
            val countView:TextView = itemView.findViewById(R.id.tvTaxisCommonCount)
        }
    }
}
