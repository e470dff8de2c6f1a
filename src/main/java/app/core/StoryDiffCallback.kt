/*
 * DiffUtil asks areItemsTheSame first to pair old and new positions by id, then asks
 * areContentsTheSame for each pair to decide whether the row must be rebound.
 */
package app.core

import androidx.recyclerview.widget.DiffUtil
import org.fenromex.data.items.story.Story

/**
 * Compares two lists of stories for the stories row: the same id is the same item, and equal
 * data means unchanged contents.
 */
class StoryDiffCallback(
    private val oldList: List<Story>,
    private val newList: List<Story>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    /**
     * Relies on Story's equals; only pairs whose ids already matched reach this check.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
