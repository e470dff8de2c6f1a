/*
 * A browser screen that, on each creation and after base setup, reports through ArticleStorage
 * that a push was opened.
 */
package org.fenromex.ui.activity

import android.os.Bundle
import app.core.ArticleStorage

class PushBrowserActivity : BrowserActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ArticleStorage.reportKoapChangesPushOpened()
    }
}
