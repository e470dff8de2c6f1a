/*
 * Shows the numbered list of pdd_list strings and opens ShowHttpPagesForm for the clicked item. It
 * passes the item's numbered text as the title and a page name built from its position.
 */
package org.fenromex.ui.activity.pdd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import app.core.ListItemSelectListener
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity

class PddListForm : AnimationActivity(), AdapterView.OnItemClickListener, ListItemSelectListener {

    lateinit var list: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdd_list_form)
        setupToolbarWithTitle(getString(R.string.pddrf))
        list = getResources().getStringArray(R.array.pdd_list)
        var i = 1
        // Rewrites each entry in place with a 1-based prefix, so a first item "X" becomes "1. X".
        // onItemClick later reads these numbered strings.
        for (item in list) {
            list[i - 1] = "$i. $item"
            i++
        }
        val listView = findViewById<ListView>(R.id.ListView_pdd)
        listView.setAdapter(ArrayAdapter(this, R.layout.list_item, list))
        listView.setOnItemClickListener(this)
    }

    override fun onItemClick(parent: AdapterView<*>?, v: View, position: Int, id: Long) {
        val intent: Intent = Intent(this, ShowHttpPagesForm::class.java)
        intent.putExtra("title", list[position].trim())
        // Position 0 maps to "pdd1.html" and position 4 to "pdd5.html", matching the prefixes
        // shown in the list.
        val url = "pdd" + (position + 1) + ".html"
        intent.putExtra("httppages", url)
        startActivity(intent)
    }
}
