/*
 * Opens a support screen, either the Eltebex chat or the knowledge base, inside R.id.frameSupport.
 * Other screens start it through the companion launchers, which pass intent extras such as the
 * screen text, tags and an extra info map. onCreate registers the chat styles and then reads
 * "open_chat" to choose a branch. The chat branch builds ticket data off the main thread, merges
 * the intent extras into it, shows the chat fragment and attaches a listener that records the
 * client's sent messages in the shared UseDescChatHelper. The listener stays attached until
 * onDestroy removes it.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppDispatchers
import app.core.BackPressHandler
import app.core.BrowserLauncher
import app.core.BrowserLinkListener
import app.core.ChatMessage
import app.core.ChatOpenEvent
import app.core.ClientMessage
import app.core.ClientTokenListener
import app.core.DownloadHelper
import de.greenrobot.event.EventBus
import app.core.FileDownloadListener
import app.core.FileOpenListener
import app.core.FullscreenHost
import app.core.ImageUtils
import app.core.IntentExtrasReader
import app.core.JsonArrayWrapper
import app.core.JsonMap
import app.core.OpenChatListener
import app.core.SharingDataStore
import app.core.StringUtils
import app.core.EltebexChatListener
import app.core.FineSupportHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.fenromex.R
import org.fenromex.utils.helper.UseDescChatHelper
import ru.eltebex.chat_gui.showfile.EltebexShowFileScreen
import ru.eltebex.chat_sdk.EltebexChatSdk
import ru.eltebex.chat_sdk.domain.IEltebexChat
import ru.eltebex.chat_sdk.entity.EltebexFile
import ru.eltebex.common_gui.EltebexResourceManager
import ru.eltebex.knowledgebase_gui.screen.EltebexKnowledgeBaseScreen
import ru.eltebex.knowledgebase_gui.screen.EltebexKnowledgeBaseTheme
import ru.eltebex.knowledgebase_sdk.entity.EltebexKnowledgeBaseConfiguration
import androidx.lifecycle.lifecycleScope

/**
 * Hosts either the Eltebex chat or the knowledge base in R.id.frameSupport. The "open_chat" extra
 * picks which one, and an intent without it opens the chat.
 */
class ActivityUseDesc : ActivityFileLoading(), ClientTokenListener, OpenChatListener, FullscreenHost,
    FileOpenListener, BrowserLinkListener, FileDownloadListener {

    /**
     * Set in onCreate from UseDescChatHelper.getInstance, so it must not be read before onCreate,
     * for example by onClientToken.
     */
    lateinit var useDescChatHelper: UseDescChatHelper
    /**
     * Stays null until the chat coroutine in openChat has run, and on the knowledge base path it
     * stays null for good.
     */
    private var eltebexChat: IEltebexChat? = null
    private var chatListener: EltebexChatListener? = null
    /**
     * Assigned in onCreate, so getFrameFullscreen and setFrameFullscreenVisible throw if they are
     * called before it.
     */
    private lateinit var frameFullscreen: ViewGroup

    companion object ActivityLauncher {

        /**
         * Copies only the values that are present, so openChat's checks see a missing extra rather
         * than an empty one.
         */
        private fun addExtras(
            text: String?,
            intent: Intent,
            tags: Array<String>?,
            adv_info_map: HashMap<*, *>?
        ) {
            if (!StringUtils.isNullOrEmpty(text)) {
                intent.putExtra("from", text)
            }
            if (!tags.isNullOrEmpty()) {
                intent.putExtra("tags", tags)
            }
            if (!adv_info_map.isNullOrEmpty()) {
                intent.putExtra("adv_info_map", adv_info_map)
            }
        }

        /**
         * Both ids must be non-null and above -1 before either one is stored. For example,
         * category 3 with article 7 stores both ids, while category 3 with a null article stores
         * neither, and onCreate then opens the knowledge base home.
         */
        fun launchKnowledgeBase(
            activity: Activity,
            category_id: Long?, article_id: Long?, text: String?, tags: Array<String>?, adv_info_map: HashMap<*, *>?
        ) {

            val intent = Intent(activity, ActivityUseDesc::class.java)
            intent.putExtra("open_chat", false) // не открывать сразу чат - показать базу знаний
            if (category_id != null && category_id > -1 && article_id != null && article_id > -1) {
                intent.putExtra("category_id", category_id)
                intent.putExtra("article_id", article_id)
            }
            addExtras(text, intent, tags, adv_info_map)

            activity.startActivity(intent)
            // Reported right after startActivity returns, which happens before the new activity
            // has been created.
            AnalyticsHelper.reportFaqOpen()
        }

        fun launchChat(activity: Activity, text: String?, tags: Array<String>?, adv_info_map: HashMap<*, *>?) {
            val intent = Intent(activity, ActivityUseDesc::class.java)
            intent.putExtra("open_chat", true) // открыть сразу чат
            addExtras(text, intent, tags, adv_info_map)
            activity.startActivity(intent)
            AnalyticsHelper.reportChatOpened()
        }

        /**
         * Passes no text, tags or info map, so openChat sends only the ticket data from
         * buildTicketData.
         */
        fun launchChatSimple(activity: Activity){
            val intent = Intent(activity, ActivityUseDesc::class.java)
            intent.putExtra("open_chat", true) // открыть сразу чат
            activity.startActivity(intent)
        }

        /**
         * Carries no ids, so onCreate reads -1 for both and passes -1, which means no deep link.
         */
        fun launchKnowledgeBaseHome(activity: Activity){
            val intent = Intent(activity, ActivityUseDesc::class.java)
            intent.putExtra("open_chat", false) // показать базу знаний
            activity.startActivity(intent)
        }
    }

    fun openChat() {
        // On devices flagged as old, the chat opens in a custom tab and this activity finishes
        // without showing a fragment.
        if (SharingDataStore(applicationContext).isOldDevice){
            BrowserLauncher.openCustomTab(this)
            finish()
        }
        else{
            lifecycleScope.launch {
                val json: JsonMap
                val userData: HashMap<Long, String>
                // Ticket data is built on the background dispatcher, and the coroutine resumes on
                // the lifecycle scope to touch fragments.
                val supportItem = withContext(AppDispatchers.backgroundDispatcher) {
                    UseDescChatHelper.buildTicketData(applicationContext)
                }

                json = supportItem.json
                userData = supportItem.map

                // Reads the activity's current intent, which onChatRequested may have changed
                // before calling openChat.
                val intent = intent
                if (intent != null) {
                    val text = intent.getStringExtra("from")
                    val tags = intent.getStringArrayExtra("tags")
                    val adv_info_map = IntentExtrasReader.getExtra(intent, "adv_info_map", java.util.HashMap::class.java)

                    if (!StringUtils.isNullOrEmpty(text)) {
                        // The text goes both into the user data map under key 19211L and into the
                        // JSON as "screen".
                        userData.put(19211L, text!!)
                        json["screen"] = text
                    }
                    if (adv_info_map != null && !adv_info_map.isEmpty()){
                        // The map's entries are added after the screen text, so an entry with the
                        // same key replaces the value put there just before.
                        userData.putAll(adv_info_map as Map<out Long, String>)
                    }

                    // For tags ["a", "b"], the string stored under 19208L is "a; b; " with a
                    // trailing separator, and "additional_tags" becomes a JSON array of "a" and
                    // "b".
                    if (tags != null && !tags.isEmpty()) {
                        val arrayTags = JsonArrayWrapper()
                        var tmpText = ""
                        for (tag in tags) {
                            tmpText += "$tag; "
                            arrayTags.add(tag)
                        }

                        userData.put(19208L, tmpText)
                        json["additional_tags"] = arrayTags
                    }
                    // These JSON fields are copied whenever their keys are in the map, including
                    // when the value is null.
                    if (adv_info_map != null) {

                        if (adv_info_map.containsKey(FineSupportHelper.ARG_FINE_SUPPORT_DECREE_ID)) {

                            json["fine"] = adv_info_map[FineSupportHelper.ARG_FINE_SUPPORT_DECREE_ID]
                        }
                        if (adv_info_map.containsKey(FineSupportHelper.ARG_FINE_SUPPORT_PAYMENT_HISTORY)) {
                            json["fine_paid"] = adv_info_map[FineSupportHelper.ARG_FINE_SUPPORT_PAYMENT_HISTORY]
                        }
                    }
                }

                val eltebexChatScreen = UseDescChatHelper.createScreen(userData, json)
                // The commit allows state loss because this runs later, from a coroutine, possibly
                // after the activity state has been saved.
                supportFragmentManager.beginTransaction().replace(R.id.frameSupport, eltebexChatScreen).commitAllowingStateLoss()

                EltebexChatSdk.e(applicationContext)
                eltebexChat = EltebexChatSdk.h()
                // markMessageSent runs on the first model callback whether or not that callback
                // holds a client message. Each callback stores at most one id: that of the newest
                // ClientMessage.
                chatListener = object : EltebexChatListener {
                    override fun onModel(
                        model: IEltebexChat.Model,
                        newMessages: List<ChatMessage>,
                        updatedMessages: List<ChatMessage>,
                        removedMessages: List<ChatMessage>
                    ) {
                        super.onModel(model, newMessages, updatedMessages, removedMessages)
                        if (!useDescChatHelper.isMessageSent) {
                            useDescChatHelper.markMessageSent()
                        }
                        // запомнить хоть одно сообщение клиента
                        for (m in newMessages.reversed()) {
                            if (m is ClientMessage) {
                                val messageId = m.id
                                useDescChatHelper.updateLastUserMessageId(messageId)
                                break
                            }
                        }

                    }
                }
                // The listener is added only when both the chat and the listener are non-null, and
                // onDestroy removes it with the same pair.
                eltebexChat?.let { c-> chatListener?.let { c.addActionListener(it) } }

                // Posted once per openChat run, after the chat fragment transaction has been
                // committed.
                EventBus.getDefault().post(ChatOpenEvent())
            }
        }
    }

    /**
     * Passes the client token straight to the shared helper for storage.
     */
    override fun onClientToken(clientToken: String) {
        useDescChatHelper.saveToken(clientToken)
    }

    /**
     * Installs the theme with custom back and thumb icons, builds the configuration, replaces the
     * frame content and returns the new screen.
     */
    fun startKnowledgeBaseScreen(article_id : Long) : EltebexKnowledgeBaseScreen {
        val darkMode = ImageUtils.isDarkModeEnabled(this)
        val eltebexTheme = EltebexKnowledgeBaseTheme(darkMode)
        eltebexTheme.f().l(R.drawable.ic_arrow_back_grey_24dp_svg)
        eltebexTheme.f().n(R.drawable.baseline_thumb_up_24)
        eltebexTheme.f().m(R.drawable.baseline_thumb_down_alt_24)
        EltebexKnowledgeBaseTheme.h.b { eltebexTheme }

        val configuration = EltebexKnowledgeBaseConfiguration(
            UseDescChatHelper.chatApiBase ?: "https://secure.eltebex.ru", "YOUR_KNOWLEDGE_BASE_ID", "YOUR_API_TOKEN")

        // Only -1 means no deep link. Any other id, even a negative one, opens that article.
        val deepLink: EltebexKnowledgeBaseScreen.DeepLink? = if (article_id != -1L) {
            EltebexKnowledgeBaseScreen.DeepLink.Article(article_id, true)
        } else {
            null
        }

        val knowledgeBaseScreen = EltebexKnowledgeBaseScreen.g.b(configuration, true, deepLink)
        supportFragmentManager.beginTransaction().replace(R.id.frameSupport, knowledgeBaseScreen).commit()

        return  knowledgeBaseScreen

    }

    override fun getFrameFullscreen(): ViewGroup {
        return frameFullscreen
    }

    override fun setFrameFullscreenVisible(isVisible: Boolean) {
        frameFullscreen.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Gives the fragment currently in frameSupport the first chance to handle the back press, and
     * the activity closes only if the fragment does not handle it or is not a BackPressHandler.
     */
    override fun onBackAction() {
        var isConsumed = false
        val eltebexChatScreen = supportFragmentManager.findFragmentById(R.id.frameSupport)
        if (eltebexChatScreen is BackPressHandler && (eltebexChatScreen).onBackPressed()) {
            isConsumed = true
        }
        if (!isConsumed) {
            finish()
        }
    }

    override fun onChatRequested() {
        // Rewrites "open_chat" in the intent this activity holds, so onCreate picks the chat
        // branch if it runs again with that intent.
        intent.putExtra("open_chat", true)
        openChat()
    }

    /**
     * The link opens in BrowserActivity with the default message, not inside the support frame.
     */
    override fun openBrowser(url: String) {
        BrowserActivity.startWebActivity(
                this, getString(R.string.BrowserActivityDefaultMessage), url)
    }

    /**
     * Replaces whatever is in frameSupport, whether the chat or the knowledge base, with the file
     * viewer.
     */
    override fun showFile(file: EltebexFile) {
        supportFragmentManager.beginTransaction().replace(R.id.frameSupport, EltebexShowFileScreen.i.b(file)).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBackHandler()
        // The layout must be set before findViewById can return frameFullscreen.
        setContentView(R.layout.activity_use_desc)
        useDescChatHelper = UseDescChatHelper.getInstance(applicationContext)

        frameFullscreen = findViewById(R.id.frameFullscreen)

        loader = DownloadHelper(this)

        // The style pairs are registered before openChat or startKnowledgeBaseScreen creates a
        // screen.
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_Text_Agent, R.style.EltebexChatMessageAgent)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_Image_Agent, R.style.EltebexChatMessageImageAgent)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_File_Agent, R.style.EltebexChatMessageFileAgent)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_Text_Client, R.style.EltebexChatMessageClient)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_Image_Client, R.style.EltebexChatMessageClientImage)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_File_Client, R.style.EltebexChatMessageFileClient)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Screen_Messages_Page, R.style.EltebexChatScreenMessagePage)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Screen, R.style.EltebexChatScreen)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Date, R.style.EltebexChatDate)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Attachment_Dialog, R.style.EltebexChatAttachmentDialog)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Attached_File, R.style.EltebexChatAttachedFile)

        EltebexResourceManager.c(R.style.Eltebex_Chat_Show_File, R.style.EltebexChatShowFile)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_Audio_Agent, R.style.EltebexChatMessageAudioAgent)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_Video_Agent, R.style.EltebexChatMessageVideoAgent)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Message_Audio_Client, R.style.EltebexChatMessageAudioClient)
        EltebexResourceManager.c(R.style.Eltebex_Chat_Screen_Loading_Page, R.style.EltebexChatScreenLoadingPage)

        // надо ли открывать чат
        val isOpenChat = intent.getBooleanExtra("open_chat", true)
        if (isOpenChat) { // флаг для открытия чата поддержки
            // Runs whether or not savedInstanceState is null, so the chat fragment is built and
            // replaced again each time the activity is recreated.
            openChat()
        }
        else { // открыть базу знаний
            // savedInstanceState - это когда надо после поворота экрана или "окна" повторно открывать базу
            if (savedInstanceState == null) {
                // For example, category 4 with article 9 opens article 9, while a missing category
                // gives -1, which opens the knowledge base home even when an article id is
                // present.
                val category_id = intent.getLongExtra("category_id", -1)
                val article_id = intent.getLongExtra("article_id", -1)
                if (category_id > -1 && article_id > -1)
                {
                    startKnowledgeBaseScreen(article_id)
                }
                else{
                    startKnowledgeBaseScreen(-1)
                }


            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener added in openChat. If openChat never reached that point, both
        // values are null and nothing happens.
        chatListener?.let { l-> eltebexChat?.removeActionListener(l) }
    }

    override fun downloadFile(url: String, name: String){
        // Passes empty strings for the last two arguments of startFileDownload.
        loader!!.startFileDownload(url, name, "", "")
    }
}
