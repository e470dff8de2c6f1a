// The views of layout osago_owner_address_new that ActivityOsagoOwnerAddress.kt reads through this package:
// extension properties that look each view up by the id of the same name.
package kotlinx.android.synthetic.main.osago_owner_address_new

import android.app.Activity
import androidx.core.widget.NestedScrollView
import com.google.android.material.textfield.TextInputEditText
import org.fenromex.R
import org.fenromex.ui.views.TextInputLayoutSis

/**
 * Each read calls findViewById again on the activity's current content view, and throws
 * NullPointerException through !! if the id is absent.
 */
val Activity.etAppartment: TextInputEditText get() = findViewById<TextInputEditText>(R.id.etAppartment)!!
val Activity.etHouse: TextInputEditText get() = findViewById<TextInputEditText>(R.id.etHouse)!!
val Activity.etStreet: TextInputEditText get() = findViewById<TextInputEditText>(R.id.etStreet)!!
val Activity.nswAddress: NestedScrollView get() = findViewById<NestedScrollView>(R.id.nswAddress)!!
/**
 * The til properties return the project's TextInputLayoutSis type, so reading one whose view is of
 * another class fails with ClassCastException.
 */
val Activity.tilAppartment: TextInputLayoutSis get() = findViewById<TextInputLayoutSis>(R.id.tilAppartment)!!
val Activity.tilHouse: TextInputLayoutSis get() = findViewById<TextInputLayoutSis>(R.id.tilHouse)!!
val Activity.tilStreet: TextInputLayoutSis get() = findViewById<TextInputLayoutSis>(R.id.tilStreet)!!
