/*
 * Shows a two-row menu and opens the matching screen when a row is tapped. The rows come from
 * string resources in a fixed order, and the click handler depends on that order. The menu opening
 * is reported through ArticleStorage, imported under the alias AnalyticsHelper.
 */
package app.core

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.core.ArticleStorage as AnalyticsHelper
import org.fenromex.R
import org.fenromex.ui.activity.pdd.PddListForm
import org.fenromex.ui.activity.pdd.SignsListForm

/**
 * The PDD section of the KoAP tab (ReferenceCategoryForm, section 2): the chapters of the traffic
 * rules (PddListForm) and the road signs (SignsListForm).
 */
class PddFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_menu, container, false)
        val list = view.findViewById<ListView>(R.id.mainMenuList)
        val titles = listOf(getString(R.string.pddrf), getString(R.string.form_pdd_button_signs))
        list.adapter = ArrayAdapter(requireContext(), R.layout.list_item, titles)
        list.setOnItemClickListener { _, _, position, _ ->
            val screen = if (position == 0) PddListForm::class.java else SignsListForm::class.java
            startActivity(Intent(requireContext(), screen))
        }
        // savedInstanceState is null only on first creation, not after rotation or restore, so the
        // opening is reported once per real visit.
        if (savedInstanceState == null) {
            AnalyticsHelper.reportPddMenuOpened()
        }
        return view
    }
}
