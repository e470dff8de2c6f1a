// The views of layout osago_phone that ActivityOsagoPhone.kt reads through this package:
// extension properties that look each view up by the id of the same name.
package kotlinx.android.synthetic.main.osago_phone

import android.app.Activity
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.textfield.TextInputEditText
import org.fenromex.R
import org.fenromex.ui.views.TextInputLayoutSis

/**
 * Each property looks its view up again at every read, through findViewById on the activity's
 * current content view; nothing is held between reads.
 */
val Activity.etCodeFilled: TextInputEditText get() = findViewById<TextInputEditText>(R.id.etCodeFilled)!!
val Activity.etPhoneFilled: TextInputEditText get() = findViewById<TextInputEditText>(R.id.etPhoneFilled)!!
val Activity.nsvPhone: NestedScrollView get() = findViewById<NestedScrollView>(R.id.nsvPhone)!!
/**
 * A read throws NullPointerException through !! when the current layout has no view with this id,
 * and ClassCastException when the view is not of the declared type.
 */
val Activity.tilCodeFilled: TextInputLayoutSis get() = findViewById<TextInputLayoutSis>(R.id.tilCodeFilled)!!
val Activity.tilPhoneFilled: TextInputLayoutSis get() = findViewById<TextInputLayoutSis>(R.id.tilPhoneFilled)!!
val Activity.tvPhoneConfirm: TextView get() = findViewById<TextView>(R.id.tvPhoneConfirm)!!
