/*
 * Defines a repository contract in which reads of article lists, single articles and sections come
 * back as Flows of immutable models that each carry a LoadingState, while marking an article read
 * and submitting a review return nothing.
 */
package app.core

interface ArticleRepository {

    fun loadArticles(
        query: String? = null,
        reload: Boolean = false,
        loadMore: Boolean = false,
    ): Flow<ArticlesModel>

    fun loadArticle(articleId: Long): Flow<ArticleModel>

    fun setArticleRead(articleId: Long, read: Boolean)

    fun submitReview(articleId: Long, title: String, review: String)

    fun loadSections(reload: Boolean = false): Flow<SectionsModel>

    data class ArticlesModel(
        val query: String = "",
        val loadingState: LoadingState = LoadingState.Loading(),
        val searchItems: List<SearchItem>? = null,
        val page: Long = 1L,
        val hasNextPage: Boolean = true,
    ) {
        data class SearchItem(
            val item: SearchResultItem,
            val sectionName: String,
            val categoryName: String,
            val description: String,
        )
    }

    data class ArticleModel(
        val articleId: Long = 0L,
        val loadingState: LoadingState = LoadingState.Loading(),
        val ratingState: RatingState = RatingState.Initial(),
        val reviewState: ReviewState = ReviewState.Initial(),
    )

    data class SectionsModel(
        val loadingState: LoadingState = LoadingState.Loading(),
        val data: Data = Data(sections = emptyList()),
    ) {
        data class Data(
            val sections: List<Section>,
        ) {
            /**
             * All four lookup maps are computed once when Data is built; associateBy and toMap
             * keep the last entry when ids repeat.
             */
            val sectionsById = sections.associateBy { it.id }
            val itemsById = sections.flatMap { it.items }.associateBy { it.id }
            /**
             * Keys of every item across all sections, indexed by each key's own id.
             */
            val itemsByKey = itemsById.values.flatMap { item -> item.keys }.associateBy { it.id }
            /**
             * Maps each item id to the section that contains it.
             */
            val pairsByItem = sections
                .flatMap { section -> section.items.map { it.id to section } }
                .toMap()
        }
    }
}
