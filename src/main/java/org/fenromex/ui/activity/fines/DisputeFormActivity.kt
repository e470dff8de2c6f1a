package org.fenromex.ui.activity.fines

import android.os.Bundle
import de.greenrobot.event.EventBus
import core.EventMessage
import org.fenromex.ui.activity.AnimationActivity

abstract class DisputeFormActivity : AnimationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Any EventMessage on the default bus, even null, closes this form. Registration is paired in
     * onCreate and onDestroy.
     */
    fun onEvent(eventMessage: EventMessage?) {
        finish()
    }
}

/**
 * Whether disputes go through the new tax complaint form. The app holds no such form, so the
 * dispute screens always work as the current (old) form and report their analytics.
 */
fun isNewTaxComplaintForm(): Boolean = false
