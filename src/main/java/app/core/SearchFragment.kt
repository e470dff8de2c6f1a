/*
 * Shows a searchable list of KoAP themes and fines and opens the matching screen for a tapped row.
 * onCreateView loads FineRepository and sets a SearchAdapter on the list. It also adds a toolbar
 * menu whose SearchView refilters the adapter on every text change and reports searches to
 * AnalyticsHelper. The current query is kept in a field so item clicks can report it and pass it
 * on. The adapter holds one mixed list of theme strings and Fine objects, and onItemClick branches
 * on the tapped item's type.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import app.core.ArticleStorage as AnalyticsHelper
import org.fenromex.R
import org.fenromex.ui.activity.pdd.FinesForm
import org.fenromex.ui.activity.pdd.FinesThematicActivity

/**
 * The reference search ("Поиск", section 1 of the KoAP tab): the themes and the fines of the KoAP
 * catalogue, filtered by the query typed in the toolbar's search field. A theme opens
 * FinesThematicActivity with its fines; a fine opens FinesForm on that fine among those found.
 */
class SearchFragment : Fragment(), AdapterView.OnItemClickListener {

    private var adapter: SearchAdapter? = null
    private var query = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.region_form, container, false)
        val listView = view.findViewById<ListView>(R.id.ListView_region)
        // The repository is initialised before the adapter is built, because the adapter's init
        // block already reads themes and fines from it.
        FineRepository.init(requireContext())
        val searchAdapter = SearchAdapter(requireContext())
        adapter = searchAdapter
        listView.adapter = searchAdapter
        listView.onItemClickListener = this

        // Tying the provider to viewLifecycleOwner removes the menu when the view is destroyed, so
        // a recreated view does not add a second search field.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_main, menu)
                val searchView = menu.findItem(R.id.action_search).actionView as SearchView
                searchView.queryHint = getString(R.string.search_koap_hint)
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(newText: String?): Boolean {
                        query = newText?.trim() ?: ""
                        // Jumps back to the first row so a new result list is not shown from the
                        // old scroll position.
                        listView.setSelection(0)
                        searchAdapter.filter(query)
                        // Only a non-empty query with zero rows is reported, so clearing the field
                        // sends nothing.
                        if (query.isNotEmpty() && searchAdapter.count == 0) {
                            AnalyticsHelper.reportSearchNoResults(query)
                        }
                        // Returning false leaves the SearchView's default handling in place.
                        return false
                    }

                    override fun onQueryTextSubmit(submitted: String?): Boolean {
                        AnalyticsHelper.reportSearchQuery(submitted)
                        KeyboardUtils.hideKeyboard(requireContext().applicationContext, searchView)
                        return false
                    }
                })
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false
        }, viewLifecycleOwner)
        return view
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The adapter is null once the view is gone; a late click is then ignored.
        val searchAdapter = adapter ?: return
        when (val item = searchAdapter.getItem(position)) {
            is String -> {
                AnalyticsHelper.reportReferenceItemOpened(query, false, "Тематика", item)
                val intent = Intent(requireContext(), FinesThematicActivity::class.java)
                intent.putExtra("thematicNAme", item)
                intent.putIntegerArrayListExtra("finesId", FineRepository.getFinesIdsByTheme(item))
                startActivity(intent)
            }
            is Fine -> {
                AnalyticsHelper.reportReferenceItemOpened(query, false, "Статья", item.article)
                // FinesForm gets only the fines among the results, so the position is the fine's
                // index in that list, not its row: with two themes shown, the fine in row 2 is
                // index 0.
                val found = searchAdapter.foundFines()
                val intent = Intent(requireContext(), FinesForm::class.java)
                intent.putIntegerArrayListExtra("finesId", found.mapTo(ArrayList()) { it.id })
                intent.putExtra("position", found.indexOf(item))
                intent.putExtra("source", "Search")
                intent.putExtra("searchRequest", query)
                startActivity(intent)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the adapter is released with the view.
        adapter = null
    }

    /** Themes (String) first, then fines (Fine); all of them while the query is empty. */
    private class SearchAdapter(private val context: Context) : BaseAdapter() {

        private var items: List<Any> = emptyList()

        init {
            // Fills the list at construction, before any query arrives.
            filter("")
        }

        fun filter(query: String) {
            // lowercase uses the root locale for the query and each field alike, so matching
            // ignores case.
            val q = query.lowercase()
            val themes = FineRepository.getThemes().filter { it.lowercase().contains(q) }
            val fines = FineRepository.getFines().filter {
                it.article.lowercase().contains(q) || it.description.lowercase().contains(q) ||
                    it.theme.lowercase().contains(q)
            }
            items = themes + fines
            notifyDataSetChanged()
        }

        fun foundFines(): List<Fine> = items.filterIsInstance<Fine>()

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Two view types keep the list from handing a theme row to a fine row or back; the two
         * layouts hold different views, and findViewById would find none in the wrong one.
         */
        override fun getViewTypeCount(): Int = 2

        override fun getItemViewType(position: Int): Int = if (items[position] is Fine) 1 else 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = items[position]
            val inflater = LayoutInflater.from(context)
            return if (item is Fine) {
                val view = convertView ?: inflater.inflate(R.layout.list_item_of_koap, parent, false)
                view.findViewById<TextView>(android.R.id.text1).text =
                    context.getString(R.string.koap_article_title, item.article)
                view.findViewById<TextView>(android.R.id.text2).text = item.description
                val punishmentLayout = view.findViewById<View>(R.id.punishmentLayout)
                // Rows are recycled, so both branches set the penalty block's visibility;
                // otherwise a reused row could keep a penalty from an earlier fine.
                if (StringUtils.isEmpty(item.penaltyText)) {
                    punishmentLayout.visibility = View.GONE
                } else {
                    view.findViewById<ImageView>(R.id.image1).setImageResource(R.drawable.icon_grey)
                    view.findViewById<TextView>(R.id.text3).text = item.penaltyText
                    punishmentLayout.visibility = View.VISIBLE
                }
                view
            } else {
                val theme = item as String
                val view = convertView ?: inflater.inflate(R.layout.list_item_theme, parent, false)
                // The subtitle counts the theme's fines in the whole catalogue, not just those
                // matching the query, with the word form that TextHelper.pluralize picks from
                // finesPlural.
                val count = FineRepository.getFinesIdsByTheme(theme).size
                view.findViewById<TextView>(R.id.title).text = theme
                view.findViewById<TextView>(R.id.subtitle).text =
                    count.toString() + " " + TextHelper.pluralize(count, context.resources.getStringArray(R.array.finesPlural))
                view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_theme_all_svg)
                view
            }
        }
    }
}
