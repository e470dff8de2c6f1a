/*
 * Builds a ViewPager2 of fine pages from the arguments. The id list is mapped to catalogue fines,
 * and the start position is clamped into range. FinesAdapter is reused with the page layout and no
 * click listener. Each page selection is reported through AnalyticsHelper with its distance from
 * the start page. The adapter reference is kept only while the view exists.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.core.ArticleStorage as AnalyticsHelper
import org.fenromex.R

/**
 * Details of KoAP fines, one page per fine, in FinesForm. Arguments: "finesId" (the fines, in
 * page order; all fines of the catalogue when absent), "position" (the first page shown),
 * "source", "searchRequest" and "thematicNAme" (where the user came from, for analytics).
 */
class FinesFragment : Fragment() {

    private var adapter: FinesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_koap_fines, container, false)
        val context = requireContext()
        // The catalogue needs a context before getFine or getFines are called, or it comes back
        // empty.
        FineRepository.init(context)
        val args = arguments ?: Bundle()
        val ids = args.getIntegerArrayList("finesId")
        // The ids are catalogue indexes, so an id that is not from FineRepository throws here.
        val fines = ids?.map { FineRepository.getFine(it) } ?: FineRepository.getFines()
        // Clamped so that a position past the end lands on the last page; with no fines the range
        // is 0..0.
        val start = args.getInt("position", 0).coerceIn(0, maxOf(fines.size - 1, 0))

        val finesAdapter = FinesAdapter(context.applicationContext, fines, null, R.layout.koap_fine_page)
        adapter = finesAdapter
        val finesPager = view.findViewById<ViewPager2>(R.id.finesPager)
        finesPager.adapter = finesAdapter
        // Only on first creation: after recreation ViewPager2 restores its own page, and jumping
        // to start would override it.
        if (savedInstanceState == null) {
            finesPager.setCurrentItem(start, false)
        }
        finesPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position in fines.indices) {
                    val searchRequest = args.getString("searchRequest")
                    // position - start is how far the user swiped, e.g. start 3 and page 5 gives
                    // 2; the last flag is true when a search text was passed.
                    AnalyticsHelper.reportKoapDetailsOpened(
                        args.getString("source") ?: "", searchRequest, position, position - start,
                        fines.size, fines[position].description, args.getString("thematicNAme"),
                        !StringUtils.isEmpty(searchRequest)
                    )
                }
            }
        })
        return view
    }

    /** FinesForm calls this when the fragment is on top again after the one over it was popped. */
    fun onBackStackReturn() {
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared together with the view, so onBackStackReturn does nothing while no view exists.
        adapter = null
    }
}
