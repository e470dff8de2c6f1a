// The views of layout activity_osago_search_form that ActivityOsagoCar.kt and ActivityOsagoCity.kt read through this
// package: extension properties that look each view up by the id of the same name.
package kotlinx.android.synthetic.main.activity_osago_search_form

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import org.fenromex.R

/**
 * Each read looks the view up again in the activity's current content view; nothing is kept
 * between reads.
 */
val Activity.etSearch: EditText get() = findViewById<EditText>(R.id.etSearch)!!
val Activity.rvSearch: RecyclerView get() = findViewById<RecyclerView>(R.id.rvSearch)!!
val Activity.hintSearchLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.hintSearchLayout)!!
val Activity.tvHintSearch: TextView get() = findViewById<TextView>(R.id.tvHintSearch)!!
val Activity.layoutEmptyResult: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutEmptyResult)!!
/**
 * The !! turns a missing id into a NullPointerException at the read, for instance before
 * setContentView has been called.
 */
val Activity.linearProgressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.linearProgressBar)!!
val Activity.fabNext: MaterialButton get() = findViewById<MaterialButton>(R.id.fabNext)!!
/**
 * The name error is declared the same way in another synthetic package, so a file can import only
 * one of them under this name without an alias.
 */
val Activity.error: LinearLayout get() = findViewById<LinearLayout>(R.id.error)!!
