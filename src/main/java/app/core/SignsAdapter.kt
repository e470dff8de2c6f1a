/*
 * Each row is bound on demand in getView, which reuses a recycled row view when the list offers
 * one, so every field set there must be reset on each bind.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import org.fenromex.R

/**
 * Rows of the road sign groups in SignsListForm: each item's name is the row's title and its count
 * the drawable of the group's sign.
 */
class SignsAdapter(context: Context, signs: List<NamedCount>) :
    ArrayAdapter<NamedCount>(context, 0, signs) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflating with attachToParent false lets the list add the row itself; a recycled
        // convertView skips inflation entirely.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_theme, parent, false)
        val sign = getItem(position)
        view.findViewById<TextView>(R.id.title).text = sign?.name
        view.findViewById<View>(R.id.subtitle).visibility = View.GONE
        if (sign != null) {
            view.findViewById<ImageView>(R.id.icon).setImageResource(sign.count)
        }
        return view
    }
}
