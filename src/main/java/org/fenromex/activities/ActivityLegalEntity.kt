/*
 * Lets the user edit the INN and KPP of the legal entity stored at position index, and shows
 * recently saved pairs as a quick-pick list. setupViews loads the entity from MyFinesUserData,
 * fills both fields and wires listeners, and every edit re-runs isFormValid. That method both
 * enables the save button and reconfigures the KPP field and the recent list. Search results come
 * back through the launcher created in registerActivityLauncher and fill the fields and the
 * company helper text. Saving writes the entity back, then either starts a fines request or
 * returns the pair to the caller.
 */
package main.java.org.fenromex.activities

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.fenromex.data.LegalEntity
import org.fenromex.data.MyFinesUserData
import main.java.org.fenromex.ui.ActivityFinesRequestAuto

import o.ButtonUtils
import o.ViewIds
import common.Analytics
import o.DimenUtils
import o.KeyboardListener
import app.core.KeyboardUtils
import o.ResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import common.StringHelper
import app.core.StringUtils as TextUtils2

import org.fenromex.R

open class ActivityLegalEntity : AnimationActivity() {
    /**
     * When true, saving starts a fines request instead of returning inn and kpp extras to the
     * caller.
     */
    @JvmField var fromFinesRequest = false
    /**
     * Only read when fromFinesRequest is set: picks startAutoRequest over startCarRequest.
     */
    @JvmField var autoRequest = false
    /**
     * Assigned in registerActivityLauncher; any click that launches a search before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultLauncherLegalEntity: ActivityResultLauncher<Intent>
    /**
     * Created lazily on the first getCachedView call.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Passed unchanged to getLegalEntity, saveLegalEntity and loadCar; the code here never
     * reassigns it.
     */
    @JvmField var index: Int = -1
    /**
     * Snapshot taken on a fresh start and compared with the edited entity on save, so a fines
     * request starts only when they differ under LegalEntity's equality.
     */
    private var originalEntity = LegalEntity()
    /**
     * Company name from the last search, shown as KPP helper text until the KPP text moves away
     * from lastSelectedKpp.
     */
    private var companyName: String? = ""
    private var lastSelectedKpp = ""
    /**
     * Backs LastInnAdapter; when it is empty, the recent list stays hidden even with both fields
     * empty.
     */
    open var companies = ArrayList<LegalEntity>()

    open fun setupViews() {
        // Only a fresh start takes the snapshot and tracks the screen; a restore just refills the
        // fields.
        if (!isRestored) {
            val legalEntity = MyFinesUserData.getLegalEntity(applicationContext, index)
            originalEntity = legalEntity
            fillFields(legalEntity)
            Analytics.trackLegalEntityScreen()
        } else {
            val legalEntity = MyFinesUserData.getLegalEntity(applicationContext, index)
            fillFields(legalEntity)
        }

        (getCachedView(ViewIds.tilInn) as TextInputLayout).setEndIconOnClickListener {
            (getCachedView(ViewIds.etInn) as TextInputEditText).setText("")
            (getCachedView(ViewIds.etKpp) as TextInputEditText).setText("")
        }

        (getCachedView(ViewIds.tilKpp) as TextInputLayout).setEndIconOnClickListener {
            (getCachedView(ViewIds.etKpp) as TextInputEditText).setText("")
        }

        (getCachedView(ViewIds.etInn) as TextInputEditText).setOnClickListener {
            // Tapping the INN field opens the search in INN mode, prefilled with the current INN
            // text.
            resultLauncherLegalEntity.launch(
                ActivitySearchLegalCompany_.intentBuilder(this)
                    .withFindByInn(true)
                    .withLastInn((getCachedView(ViewIds.etInn) as TextInputEditText).text.toString())
                    .build()
            )
        }

        if (!TextUtils2.isEmpty(companyName)) {
            (getCachedView(ViewIds.tilKpp) as TextInputLayout).helperText = companyName
        }

        // The watchers are added after fillFields, so filling does not fire them, and validation
        // must be run once by hand. companies must be loaded first because isFormValid reads its
        // size.
        companies = MyFinesUserData.getAllLegalEntity(applicationContext)
        setSaveButtonEnabled(isFormValid())
        (getCachedView(ViewIds.etInn) as TextInputEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setSaveButtonEnabled(isFormValid())
            }
        })
        (getCachedView(ViewIds.etKpp) as TextInputEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Clears the company only if the KPP now differs from the one returned with it.
                // For example, a search returns KPP 123, the user types a 4, the text no longer
                // matches, and the helper text disappears. Resetting lastSelectedKpp keeps the
                // name from coming back later.
                if (!TextUtils2.isEmpty(companyName) && (lastSelectedKpp != s.toString())) {
                    companyName = ""
                    lastSelectedKpp = ""
                    (getCachedView(ViewIds.tilKpp) as TextInputLayout).helperText = ""
                }
                setSaveButtonEnabled(isFormValid())
            }
        })
        (getCachedView(ViewIds.btnFindByName) as MaterialButton).setOnClickListener {
            // Name search: no INN is passed.
            resultLauncherLegalEntity.launch(
                ActivitySearchLegalCompany_.intentBuilder(this)
                    .withFindByInn(false).build()
            )
        }
        (getCachedView(ViewIds.btnSaveInn) as MaterialButton).setOnClickListener {
            // Validation runs again on click, because the fields may have changed since the button
            // state was last set.
            if (isFormValid()) {
                val inn = (getCachedView(ViewIds.etInn) as TextInputEditText).text.toString()
                val kpp = (getCachedView(ViewIds.etKpp) as TextInputEditText).text.toString()
                // The stored entity is re-read so only inn and kpp are replaced and its other
                // fields are kept.
                val legalEntity = MyFinesUserData.getLegalEntity(applicationContext, index)
                legalEntity.inn = inn
                legalEntity.kpp = kpp
                // When isFull reports true, show is cleared before saving.
                if (legalEntity.isFull()) {
                    legalEntity.show = false
                    Analytics.trackSaveResult("Непустой")
                } else
                    Analytics.trackSaveResult("Пустой")

                MyFinesUserData.saveLegalEntity(
                    applicationContext,
                    legalEntity,
                    index
                )
                if (fromFinesRequest) {
                    // If nothing changed, the activity finishes without starting a request or
                    // setting a result.
                    if (originalEntity != legalEntity) {
                        if (autoRequest) {
                            ActivityFinesRequestAuto.startAutoRequest(this)
                        } else
                            ActivityFinesRequestAuto.startCarRequest(
                                this,
                                MyFinesUserData.loadCar(applicationContext, index), index,
                                false
                            )
                        setResult(Activity.RESULT_OK)
                    }
                } else {
                    // Outside the fines flow, the caller receives the pair as "inn" and "kpp"
                    // extras.
                    val intent = Intent()
                    intent.putExtra("inn", inn)
                    intent.putExtra("kpp", kpp)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            } else {
                // Reached only when validation fails, never with both fields empty, since
                // isFormValid returns true then. Each field that fails its check gets its error
                // text.
                val isValidInn = LegalEntity.Companion.isValidInn(
                    (getCachedView(ViewIds.etInn) as TextInputEditText).text.toString()
                )
                if (!isValidInn) {
                    (getCachedView(ViewIds.tilInn) as TextInputLayout).error =
                        getString(R.string.CompanyInnMistake)
                }
                val isValidKpp = LegalEntity.Companion.isValidKpp(
                    (getCachedView(ViewIds.etKpp) as TextInputEditText).text.toString()
                )
                if (!isValidKpp) {
                    (getCachedView(ViewIds.tilKpp) as TextInputLayout).error =
                        getString(R.string.CompanyKppMistake)
                }
            }
        }

        (getCachedView(ViewIds.rvLastInn) as RecyclerView).layoutManager = LinearLayoutManager(
            applicationContext,
            LinearLayoutManager.HORIZONTAL, false
        )
        (getCachedView(ViewIds.rvLastInn) as RecyclerView).adapter = LastInnAdapter()
        // When the keyboard opens while KPP has focus, L is called on the scroll view after 25 ms
        // with 0 and the 16dp padding in pixels.
        KeyboardUtils.addKeyboardListener(this, object : KeyboardListener {
            override fun onVisibilityChanged(visibility: Boolean) {
                if (visibility) {
                    if ((getCachedView(ViewIds.etKpp) as TextInputEditText).hasFocus()) {
                        (getCachedView(ViewIds.nswInn) as NestedScrollView).postDelayed({
                            (getCachedView(ViewIds.nswInn) as NestedScrollView).L(
                                0,
                                DimenUtils.getDimenPx(this@ActivityLegalEntity, R.dimen.Common_Padding_16dp)
                            )
                        }, 25)
                    }
                }
            }
        })
    }

    private fun setSaveButtonEnabled(enabled: Boolean) {
        ButtonUtils.setEnabledAnimated(this, getCachedView(ViewIds.btnSaveInn) as MaterialButton, enabled)
    }

    /**
     * A null error turns into the string "null" through toString, so the assignment also runs when
     * no error is shown.
     */
    open fun clearError(textInput: TextInputLayout) {
        if (!TextUtils2.isEmpty(textInput.error.toString())) {
            textInput.error = ""
        }
    }

    /**
     * Layout for a non-empty form: a 24dp top margin on the KPP input, and the recent list hidden.
     */
    private fun resetKppLayout() {
        ((getCachedView(ViewIds.tilKpp) as TextInputLayout).layoutParams as LinearLayout.LayoutParams).setMargins(
            0,
            DimenUtils.getDimenPx(
                this@ActivityLegalEntity,
                R.dimen.Common_Padding_24dp
            ), 0, 0
        )
        (getCachedView(ViewIds.rvLastInn) as RecyclerView).visibility = View.GONE
    }

    /**
     * Returns true when both fields are empty, or when the INN passes the checksum and the KPP is
     * valid. It also sets field state as a side effect. With an invalid INN, the KPP field cannot
     * be focused and a tap opens the INN search instead of typing.
     */
    open fun isFormValid(): Boolean {
        val inn = (getCachedView(ViewIds.etInn) as TextInputEditText).text.toString()
        val kpp = (getCachedView(ViewIds.etKpp) as TextInputEditText).text.toString()
        val isValidInn = LegalEntity.Companion.isValidInnChecksum(inn)
        if (isValidInn) {
            (getCachedView(ViewIds.etKpp) as TextInputEditText).isFocusableInTouchMode = true
            (getCachedView(ViewIds.etKpp) as TextInputEditText).isFocusable = true
            (getCachedView(ViewIds.etKpp) as TextInputEditText).isClickable = false
            (getCachedView(ViewIds.etKpp) as TextInputEditText).setOnClickListener(null)
        } else {
            (getCachedView(ViewIds.etKpp) as TextInputEditText).isFocusableInTouchMode = false
            (getCachedView(ViewIds.etKpp) as TextInputEditText).isFocusable = false
            (getCachedView(ViewIds.etKpp) as TextInputEditText).isClickable = true
            (getCachedView(ViewIds.etKpp) as TextInputEditText).setOnClickListener {
                resultLauncherLegalEntity.launch(
                    ActivitySearchLegalCompany_.intentBuilder(this)
                        .withFindByInn(true)
                        .withLastInn((getCachedView(ViewIds.etInn) as TextInputEditText).text.toString())
                        .build()
                )
            }
        }

        // The empty form counts as valid and clears both errors. It shows the recent list with a
        // 28dp margin when companies exist.
        if (inn.isEmpty() && kpp.isEmpty()) {
            clearError(getCachedView(ViewIds.tilInn) as TextInputLayout)
            clearError(getCachedView(ViewIds.tilKpp) as TextInputLayout)
            if (companies.size == 0) {
                resetKppLayout()
            } else {
                ((getCachedView(ViewIds.tilKpp) as TextInputLayout).layoutParams as LinearLayout.LayoutParams).setMargins(
                    0,
                    DimenUtils.getDimenPx(
                        this@ActivityLegalEntity,
                        R.dimen.Common_Padding_28dp
                    ), 0, 0
                )
                (getCachedView(ViewIds.rvLastInn) as RecyclerView).visibility = View.VISIBLE
            }
            return true
        }
        // Any text at all hides the recent list.
        resetKppLayout()

        // Errors are only cleared here, never set; setting them happens on the save click.
        if (isValidInn) {
            clearError(getCachedView(ViewIds.tilInn) as TextInputLayout)
        }

        val isValidKpp = LegalEntity.Companion.isValidKpp(kpp)
        if (isValidKpp) {
            clearError(getCachedView(ViewIds.tilKpp) as TextInputLayout)
        }
        // Example: a checksum-valid INN with an invalid KPP clears the INN error, keeps any KPP
        // error, and returns false.
        return isValidInn && isValidKpp
    }

    /**
     * Places the cursor at the end of each field; the !! relies on the text being non-null after
     * setText.
     */
    private fun fillFields(legalEntity: LegalEntity) {
        (getCachedView(ViewIds.etInn) as TextInputEditText).setText(legalEntity.inn)
        (getCachedView(ViewIds.etInn) as TextInputEditText).setSelection((getCachedView(ViewIds.etInn) as TextInputEditText).text?.length!!)
        (getCachedView(ViewIds.etKpp) as TextInputEditText).setText(legalEntity.kpp)
        (getCachedView(ViewIds.etKpp) as TextInputEditText).setSelection((getCachedView(ViewIds.etKpp) as TextInputEditText).text?.length!!)
    }

    /**
     * The registration happens here, during the activity's set-up, because the activity result API
     * accepts registration only before the activity reaches STARTED.
     */
    override fun registerActivityLauncher() {
        super.registerActivityLauncher()
        resultLauncherLegalEntity = registerForActivityResult(
            StartActivityForResultContract(),
            object : ResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult) {
                    if (isResultOk(result)) {
                        val inn = result.data?.getStringExtra("inn")
                        // Only non-empty extras overwrite a field, so a result carrying just a
                        // company keeps the typed INN and KPP.
                        if (!TextUtils2.isEmpty(inn))
                            (getCachedView(ViewIds.etInn) as TextInputEditText).setText(inn)
                        val kpp = result.data?.getStringExtra("kpp")
                        if (!TextUtils2.isEmpty(kpp)) {
                            (getCachedView(ViewIds.etKpp) as TextInputEditText).setText(kpp)
                            (getCachedView(ViewIds.etKpp) as TextInputEditText).setSelection(kpp!!.length)
                            // This runs after setText, whose watcher has already cleared any
                            // previous company. Setting the new KPP and name afterwards makes them
                            // survive.
                            lastSelectedKpp = kpp
                        }
                        val company = result.data?.getStringExtra("company")
                        if (!TextUtils2.isEmpty(company)) {
                            companyName = company
                            (getCachedView(ViewIds.tilKpp) as TextInputLayout).helperText = company
                        }
                    }
                }
            })
    }

    /**
     * Each row shows one saved INN/KPP pair from companies; tapping a row copies it into the
     * fields.
     */
    inner class LastInnAdapter :
        RecyclerView.Adapter<LastInnAdapter.LastInnViewHolder>() {

        inner class LastInnViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val itemLayout: View = view.findViewById(R.id.layoutLastInn)
            val innText: TextView = view.findViewById(R.id.tvInn)
            val kppText: TextView = view.findViewById(R.id.tvKpp)
        }

        /**
         * The INN and KPP values are highlighted inside their format strings.
         */
        override fun onBindViewHolder(holder: LastInnViewHolder, position: Int) {
            val legalEntity = companies[position]
            val inn = legalEntity.inn
            holder.innText.text =
                StringHelper.highlightText(
                    this@ActivityLegalEntity,
                    getString(R.string.ServiceVehicleINNFormat, inn), inn,
                    false,
                    R.color.my_primary_text_default_material_light
                )
            val kpp = legalEntity.kpp
            holder.kppText.text =
                StringHelper.highlightText(
                    this@ActivityLegalEntity,
                    getString(R.string.ServiceVehicleKPPFormat, kpp), kpp,
                    false,
                    R.color.my_primary_text_default_material_light
                )
            // Both setText calls fire the text watchers, so each one revalidates and can clear the
            // company helper.
            holder.itemLayout.setOnClickListener {
                (getCachedView(ViewIds.etInn) as TextInputEditText).setText(inn)
                (getCachedView(ViewIds.etKpp) as TextInputEditText).setText(kpp)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LastInnViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_last_inn, parent, false)
            return LastInnViewHolder(view)
        }

        /**
         * Reads companies live, so replacing that list without notifying the adapter leaves the
         * rows stale.
         */
        override fun getItemCount(): Int {
            return companies.size
        }
    }


    /**
     * Memoizes findViewById by id. A stored null still triggers a new lookup, because a cached
     * null counts as a miss.
     */
    open fun getCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
