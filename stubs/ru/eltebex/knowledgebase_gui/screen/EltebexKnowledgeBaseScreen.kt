// A stand-in for the support SDK's knowledge base screen (the SDK is not served by any registry):
// it lists the articles of the configuration's knowledge base (its url; ChatServer in stubs/ answers
// it in tests) and opens one on a tap, or opens the deep link's article at once; back from an
// article opened from the list returns to the list. Its button asks a host activity that is an
// OpenChatListener to open the chat.
package ru.eltebex.knowledgebase_gui.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.BackPressHandler
import app.core.OpenChatListener
import org.json.JSONObject
import ru.eltebex.common_sdk.api.SupportHttp
import ru.eltebex.knowledgebase_sdk.entity.EltebexKnowledgeBaseConfiguration

class EltebexKnowledgeBaseScreen : Fragment(), BackPressHandler {

    /** Where the screen opens instead of the knowledge base home. */
    sealed class DeepLink {
        class Article(val articleId: Long, val withBack: Boolean) : DeepLink()
    }

    private var configuration: EltebexKnowledgeBaseConfiguration? = null
    private var deepLink: DeepLink? = null
    private var articleFromList = false
    private lateinit var titleView: TextView
    private lateinit var contentView: LinearLayout

    @Suppress("ClassName")
    companion object g {
        fun b(configuration: EltebexKnowledgeBaseConfiguration, withToolbar: Boolean, deepLink: DeepLink?): EltebexKnowledgeBaseScreen =
            EltebexKnowledgeBaseScreen().also {
                // Kept in the arguments, so a screen that the system recreates loads the same.
                it.arguments = Bundle().apply {
                    putStringArray("configuration", arrayOf(configuration.url, configuration.knowledgeBaseId, configuration.apiToken))
                    if (deepLink is DeepLink.Article) putLong("article_id", deepLink.articleId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        args.getStringArray("configuration")?.let { configuration = EltebexKnowledgeBaseConfiguration(it[0], it[1], it[2]) }
        if (args.containsKey("article_id")) deepLink = DeepLink.Article(args.getLong("article_id"), true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        titleView = TextView(context).apply { tag = "eltebex_kb_title" }
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            tag = "eltebex_kb_content"
        }
        val chatButton = Button(context).apply {
            text = "Написать в поддержку"
            tag = "eltebex_kb_chat"
            setOnClickListener { (activity as? OpenChatListener)?.onChatRequested() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(ScrollView(context).apply { addView(contentView) },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(chatButton)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val link = deepLink
        if (link is DeepLink.Article) openArticle(link.articleId, false) else showList()
    }

    private fun load(path: String, params: Map<String, String?>, onAnswer: (JSONObject) -> Unit) {
        val c = configuration ?: return
        SupportHttp.request(
            SupportHttp.url(c.url, path), params + mapOf("kb" to c.knowledgeBaseId, "api_token" to c.apiToken), false,
            { answer -> if (view != null) onAnswer(answer) },
            { if (view != null) titleView.text = "Не удалось загрузить базу знаний" }
        )
    }

    private fun showList() {
        articleFromList = false
        load("support/kb/articles", emptyMap()) { answer ->
            titleView.text = "База знаний"
            contentView.removeAllViews()
            val articles = answer.getJSONArray("articles")
            for (i in 0 until articles.length()) {
                val article = articles.getJSONObject(i)
                val id = article.getLong("id")
                contentView.addView(TextView(requireContext()).apply {
                    text = article.getString("title")
                    tag = "eltebex_kb_article_$id"
                    setOnClickListener { openArticle(id, true) }
                })
            }
        }
    }

    private fun openArticle(id: Long, fromList: Boolean) {
        load("support/kb/article", mapOf("id" to id.toString())) { answer ->
            articleFromList = fromList
            titleView.text = answer.getString("title")
            contentView.removeAllViews()
            contentView.addView(TextView(requireContext()).apply {
                text = answer.getString("text")
                tag = "eltebex_kb_article_text"
            })
        }
    }

    override fun onBackPressed(): Boolean {
        if (articleFromList) {
            showList()
            return true
        }
        return false
    }
}
