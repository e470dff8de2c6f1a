/*
 * Hosts FragmentAddInn in frameInn and passes it the "inn" parcelable from the launching intent
 * along with from_fines = true; a back press just finishes the screen.
 */
package org.fenromex.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.core.IntentExtrasReader
import org.fenromex.R
import org.fenromex.ui.fragments.FragmentAddInn
import org.fenromex.utils.db.Inn

class ActvityChangeInn : AnimationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Routes back presses to onBackAction, which finishes this activity.
        registerBackHandler()
        setContentView(R.layout.activity_inn_list)

        supportActionBar?.setTitle(getString(R.string.TaxisTitle))
        val fragment: Fragment = FragmentAddInn()
        val bundle = Bundle()
        bundle.putParcelable("inn", IntentExtrasReader.getParcelable(intent, "inn", Inn::class.java))
        bundle.putBoolean("from_fines", true)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.frameInn, fragment).commit()

    }

    override fun onBackAction() {
        finish()
    }
}
