// The views of layout activity_search_legal_company that ActivitySearchLegalCompany.kt reads through this package:
// extension properties that look each view up by the id of the same name.
package kotlinx.android.synthetic.main.activity_search_legal_company

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import org.fenromex.R

/**
 * Every read runs findViewById again over the activity's current content view; nothing is stored.
 */
val Activity.btnSearch: MaterialButton get() = findViewById<MaterialButton>(R.id.btnSearch)!!
/**
 * Several names here, such as error, etSearch and fabNext, are also declared in the OSAGO search
 * form package, each bound to the same id there; which one a file gets depends on its import.
 */
val Activity.error: LinearLayout get() = findViewById<LinearLayout>(R.id.error)!!
val Activity.etSearch: EditText get() = findViewById<EditText>(R.id.etSearch)!!
val Activity.fabNext: MaterialButton get() = findViewById<MaterialButton>(R.id.fabNext)!!
val Activity.ivClearSearch: ImageView get() = findViewById<ImageView>(R.id.ivClearSearch)!!
val Activity.layoutEmptyResult: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutEmptyResult)!!
val Activity.loadingOfferLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.loadingOfferLayout)!!
/**
 * The name matches the layout id exactly, underscores included, because each property is named
 * after its id.
 */
val Activity.my_awesome_toolbar: Toolbar get() = findViewById<Toolbar>(R.id.my_awesome_toolbar)!!
val Activity.rvSearch: RecyclerView get() = findViewById<RecyclerView>(R.id.rvSearch)!!
val Activity.toolbarSubtitle: TextView get() = findViewById<TextView>(R.id.toolbarSubtitle)!!
val Activity.tvEmptySearch: TextView get() = findViewById<TextView>(R.id.tvEmptySearch)!!
/**
 * The !! means a read throws NullPointerException when the current layout holds no view with this
 * id.
 */
val Activity.tvHintSearch: TextView get() = findViewById<TextView>(R.id.tvHintSearch)!!
