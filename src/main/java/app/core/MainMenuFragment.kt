/*
 * Shows the reference sections as a plain text list and starts ReferenceCategoryForm for the
 * tapped one through openSection. The list index plus one is the section number, so the order of
 * SECTION_TITLES must match the section numbers. The tab also exposes its child back stack to
 * MainActivity: isRootShown and showRoot check and clear screens stacked inside it, and
 * onSwitchedFromOtherTab reports the tab being opened.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlin.jvm.java
import app.core.ArticleStorage as AnalyticsHelper
import org.fenromex.R
import org.fenromex.ui.activity.pdd.ReferenceCategoryForm

/**
 * The KoAP / traffic-rules tab of MainActivity: a list of the reference sections, each opened
 * in ReferenceCategoryForm (1 = KoAP articles search, 2 = PDD, 3 = regions).
 */
class MainMenuFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_menu, container, false)
        val list = view.findViewById<ListView>(R.id.mainMenuList)
        val titles = SECTION_TITLES.map { getString(it) }
        list.adapter = ArrayAdapter(requireContext(), R.layout.list_item, titles)
        // position is zero-based, so tapping the first row (position 0) opens section 1.
        list.setOnItemClickListener { _, _, position, _ ->
            openSection(position + 1, null, requireActivity(), "Вкладка")
        }
        return view
    }

    /** True when no screen of the tab is stacked over its section list. */
    fun isRootShown(): Boolean = !isAdded || childFragmentManager.backStackEntryCount == 0

    /** Drops whatever the tab stacked over its section list. */
    fun showRoot() {
        if (isAdded) {
            // A null name with the inclusive flag pops every entry, not just the top one.
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** Called by MainActivity when the user comes to this tab from another one. */
    fun onSwitchedFromOtherTab() {
        AnalyticsHelper.reportReferenceTabOpened()
    }

    companion object {
        private val SECTION_TITLES = intArrayOf(
            R.string.reference_category_articles,
            R.string.pdd,
            R.string.reference_category_regions
        )

        /** Opens reference section [section] (1 to 3); [extras] are added to the intent. */
        @JvmStatic
        fun openSection(section: Int, extras: Bundle?, activity: Activity, from: String) {
            val intent = Intent(activity, ReferenceCategoryForm::class.java)
            // Extras go in first, so the ReferenceCategory and from keys written after them win
            // over any same keys in extras.
            if (extras != null) intent.putExtras(extras)
            intent.putExtra("ReferenceCategory", section)
            intent.putExtra("from", from)
            activity.startActivity(intent)
        }

        /** Opens the list of regions to choose the one whose GIBDD phones are shown. */
        @JvmStatic
        fun openSectionList(activity: Activity) {
            val extras = Bundle()
            extras.putBoolean("SelectRegionForGibdd", true)
            openSection(3, extras, activity, "Диплинк")
        }
    }
}
