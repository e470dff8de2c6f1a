/*
 * Loads the fines catalogue lazily. init stores a context, and the first getFines after it reads
 * and parses the raw JSON and caches the list. Every lookup goes through getFines, so all of them
 * see an empty catalogue until init has run. getFinesIds brings both the query and each fine's
 * article to one form before comparing, and falls back to a prefix match on the parts. A parse
 * failure is logged and cached as an empty list, so the file is not read again.
 */
package app.core

import android.content.Context
import org.fenromex.R
import org.json.JSONArray

/**
 * The KoAP fines catalogue by law article, read once from res/raw/koap_fines.json (an array of
 * objects with "article", "text", "sum" and "theme"). A fine's id is its index in the file.
 * Until [init] has given a context the catalogue is empty.
 */
object FineRepository {

    private const val TAG = "FineRepository"

    /**
     * Volatile, so a context written by init is seen by getFines on other threads.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Null until the first load; it is read and written only inside the synchronized getFines.
     */
    private var fines: List<Fine>? = null

    /** Keeps the application context the catalogue is read with; later calls change nothing. */
    @JvmStatic
    fun init(context: Context) {
        if (appContext == null) {
            // The application context is kept rather than the caller's, and the given context is
            // used only when applicationContext is null.
            appContext = context.applicationContext ?: context
        }
    }

    /** All fines, in the order of the file. */
    @JvmStatic
    @Synchronized
    fun getFines(): List<Fine> {
        fines?.let { return it }
        // Without a context nothing is cached, so a call made after init still loads the file.
        val context = appContext ?: return emptyList()
        val loaded = parse(RawResourceReader.readText(context, R.raw.koap_fines, "koap_fines"))
        fines = loaded
        return loaded
    }

    @JvmStatic
    fun count(): Int = getFines().size

    /**
     * Index and id are the same number, since parse gives each fine its position as id; a value
     * out of range throws IndexOutOfBoundsException.
     */
    @JvmStatic
    fun get(index: Int): Fine = getFines()[index]

    /** The fine with this id; the id must come from this catalogue (getFinesIds, getFinesIdsByTheme). */
    @JvmStatic
    fun getFine(id: Int): Fine = getFines()[id]

    /**
     * Ids of the fines of an article, e.g. "12.9 ч.2", "12.9ч.2" or "12.9.2"; an article given without its
     * part ("12.9") gets all its parts. Empty when the catalogue does not know the article.
     */
    @JvmStatic
    fun getFinesIds(article: String?): ArrayList<Int> {
        val ids = ArrayList<Int>()
        if (article.isNullOrBlank()) return ids
        // Exact match first, after both sides are normalized: "12.9.2" and "12.9ч.2" both become
        // "12.9 ч.2".
        val key = normalize(article)
        val all = getFines()
        all.filter { normalize(it.article) == key }.mapTo(ids) { it.id }
        // The prefix match is tried only for a query with no part: "12.9" gets every "12.9 ч.N",
        // and the " ч." suffix keeps "12.9" from matching "12.91 ч.1".
        if (ids.isEmpty() && !key.contains(" ч.")) {
            all.filter { normalize(it.article).startsWith("$key ч.") }.mapTo(ids) { it.id }
        }
        return ids
    }

    /** The text of the article's first fine; "" when the article is unknown. */
    @JvmStatic
    fun getShortDescription(article: String?): String {
        val ids = getFinesIds(article)
        // Only the first id is used, so for a bare article the description of its first part in
        // file order is returned.
        return if (ids.isEmpty()) "" else getFine(ids[0]).description
    }

    /** The themes the fines are listed under, in the order they first appear. */
    @JvmStatic
    fun getThemes(): List<String> = getFines().map { it.theme }.filter { it.isNotEmpty() }.distinct()

    /**
     * Exact, case-sensitive match on theme; a null or unknown theme gives an empty list.
     */
    @JvmStatic
    fun getFinesIdsByTheme(theme: String?): ArrayList<Int> =
        getFines().filter { it.theme == theme }.mapTo(ArrayList()) { it.id }

    /** "Ст. 12.9ч. 2 КоАП РФ", "12.9.2" (a fine's form) and "12.9 ч.2" all give "12.9 ч.2". */
    private fun normalize(article: String): String =
        article.lowercase()
            .replace("коап рф", " ")
            .replace("коап", " ")
            .replace(Regex("^\\s*(ст\\.|статья)"), " ")
            .replace(Regex("\\s*ч\\.?\\s*(\\d)"), " ч.$1")
            .replace(Regex("(\\d+\\.\\d+)\\.(\\d+)"), "$1 ч.$2")
            .replace(Regex("\\s+"), " ")
            .trim()

    private fun parse(json: String): List<Fine> {
        // Blank text gives an empty catalogue without an error being logged.
        if (json.isBlank()) return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                val item = array.getJSONObject(i)
                // optString gives "" for a missing key, so an entry without "sum" has an empty
                // penaltyText, and FinesAdapter hides the punishment block for it.
                Fine(
                    i,
                    item.optString("article"),
                    item.optString("text"),
                    item.optString("sum"),
                    item.optString("theme")
                )
            }
        } catch (e: Exception) {
            // Any parse error drops the whole catalogue, not just the bad entry.
            Logger.error(TAG, "Cannot read the fines catalogue", e)
            emptyList()
        }
    }
}
