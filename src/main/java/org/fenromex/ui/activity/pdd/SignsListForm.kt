/*
 * Shows up to eight signs_list entries, each numbered and paired by index with one of the sign1 to
 * sign8 drawables. A click opens ShowHttpPagesForm with the entry's text as title and a page name
 * built from its position.
 */
package org.fenromex.ui.activity.pdd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import app.core.ListItemSelectListener
import app.core.NamedCount
import app.core.SignsAdapter
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity

class SignsListForm : AnimationActivity(), AdapterView.OnItemClickListener, ListItemSelectListener {

    private lateinit var list: MutableList<NamedCount>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signs_form)
        setupToolbarWithTitle(getString(R.string.form_pdd_button_signs))
        val arrayList: Array<String> = resources.getStringArray(R.array.signs_list)
        val numberOfDrawableIds = 8

        val signImages = intArrayOf(
            R.drawable.sign1, R.drawable.sign2,
            R.drawable.sign3, R.drawable.sign4, R.drawable.sign5, R.drawable.sign6,
            R.drawable.sign7, R.drawable.sign8
        )
        // The count is the smaller of 8 and the array size, so the image array is never indexed
        // past its end. For example, 10 strings give 8 rows and 5 strings give 5.
        val length =
            if ((numberOfDrawableIds <= arrayList.size)) (numberOfDrawableIds) else (arrayList.size)

        list = ArrayList()

        for (i in 0..<length) {
            val cnt = NamedCount((i + 1).toString() + ". " + arrayList.get(i), signImages.get(i))
            list.add(cnt)
        }

        val listView = findViewById<ListView>(R.id.signsListView)
        listView.adapter = SignsAdapter(this, list)
        listView.setOnItemClickListener(this)
    }

    override fun onItemClick(parent: AdapterView<*>?, v: View, position: Int, id: Long) {

        val intent = Intent(this, ShowHttpPagesForm::class.java)

        // The trim drops every leading and trailing character up to the space, including control
        // characters.
        val title0 = list.get(position).name.trim { it <= ' ' }

        intent.putExtra("title", title0)
        // Position 0 opens "znak1.html", matching the "1. " prefix of the first row.
        intent.putExtra("httppages", "znak" + (position + 1) + ".html")
        startActivity(intent)
    }
}
