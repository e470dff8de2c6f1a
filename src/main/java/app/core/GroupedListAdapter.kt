/*
 * Base for list adapters that split building a row from filling it. getView calls createView only
 * when no row is offered for reuse, then always calls bindView.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A list adapter whose rows hold a swipe layout (the id given by getSwipeLayoutId): createView
 * builds a row for a position, bindView fills it; getView reuses a given row and binds it again.
 */
abstract class GroupedListAdapter : BaseAdapter() {

    abstract fun getSwipeLayoutId(position: Int): Int

    abstract fun createView(position: Int, container: ViewGroup?): View

    abstract fun bindView(position: Int, view: View?)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row skips createView, so bindView must reset every part of it.
        val view = convertView ?: createView(position, parent)
        bindView(position, view)
        return view
    }

    /** Redraws every row. */
    fun refreshItems() {
        notifyDataSetChanged()
    }
}
