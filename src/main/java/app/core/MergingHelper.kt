package app.core

/**
 * Item merger that delegates to the given merge function.
 */

class MergingHelper<Model>(
    merger: (old: Model, new: Model) -> Model
) : ItemMerger<Model>(merger)
