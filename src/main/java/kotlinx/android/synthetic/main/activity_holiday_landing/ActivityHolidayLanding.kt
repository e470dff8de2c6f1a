// The views of layout activity_holiday_landing that ActivityHolidayLanding.kt reads through this package:
// extension properties that look each view up by the id of the same name.
package kotlinx.android.synthetic.main.activity_holiday_landing

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import org.fenromex.R

/**
 * Each property calls findViewById again on every read, with no caching, so every use costs one
 * lookup.
 */
val Activity.btnMoreInfo: Button get() = findViewById<Button>(R.id.btnMoreInfo)!!
/**
 * The !! makes a read throw NullPointerException when the activity's current content view has no
 * view with this id.
 */
val Activity.ivLandingHoliday: ImageView get() = findViewById<ImageView>(R.id.ivLandingHoliday)!!
val Activity.svLanding: ScrollView get() = findViewById<ScrollView>(R.id.svLanding)!!
val Activity.tvLandingDesc: TextView get() = findViewById<TextView>(R.id.tvLandingDesc)!!
val Activity.tvLandingTitle: TextView get() = findViewById<TextView>(R.id.tvLandingTitle)!!
