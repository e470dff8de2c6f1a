/*
 * A form for entering an Inn number and an optional name, working in one of two modes chosen by
 * whether an Inn arrives in the fragment arguments. In new mode the save click looks the number up
 * on a plain thread and inserts a record if none exists, then opens ActivityTaxis. In edit mode
 * the record is updated in place and the user is sent back through returnToCaller. Every text
 * change reruns isInnValid to enable or disable the button. A dismissible banner and a
 * mode-specific options menu are wired up in onCreateView, and the banner's hidden state is kept
 * in shared preferences.
 */
package org.fenromex.ui.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppDispatchers
import app.core.ButtonStateHelper
import app.core.ContextColors
import app.core.FineSupportHelper
import app.core.IntentExtrasReader
import app.core.LegalEntityBinding
import app.core.PreferencesProvider
import app.core.StringUtils
import app.core.ResourceUtils as ToastHelper
import org.fenromex.R
import org.fenromex.data.LegalEntity
import org.fenromex.ui.activity.ActivityTaxis
import org.fenromex.ui.activity.AnalyticsActivity
import org.fenromex.utils.db.DatabaseHelper
import org.fenromex.utils.db.Inn

class FragmentAddInn : RestorableFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws on the !! if it is read
     * outside that window, for example from a late callback.
     */
    private var _binding: LegalEntityBinding? = null
    private val binding get() = _binding!!

    private lateinit var databaseHelper: DatabaseHelper

    /**
     * A non-null value means edit mode; it is read from the "inn" argument and mutated directly
     * when saving.
     */
    var inn: Inn? = null
    /**
     * Read from the "from_fines" argument and decides where returnToCaller leads.
     */
    private var fromFines = false

    private fun setButtonEnabled(enabled: Boolean) {
        ButtonStateHelper.setState(requireActivity(), binding.d, enabled)
    }

    private fun clearError(til: TextInputLayout) {
        if (!StringUtils.isEmpty("${til.error}")) {
            til.error = ""
        }
    }

    private fun clearNameField(v: View) {
        binding.h.setText("")
    }

    private fun clearInnField(v: View) {
        binding.f.setText("")
    }

    /**
     * With fromFines set, the host activity is finished and ActivityTaxis is started for the
     * edited record. requireActivity still works after finish() because finish only schedules the
     * activity's removal.
     */
    private fun returnToCaller() {
        if (fromFines) {
            // возвращаемся в список штрафов
            requireActivity().finish()
            ActivityTaxis.startActivity(requireActivity(), inn!!, false)
        } else {
            returnToAnalytics()
        }
    }

    private fun returnToAnalytics() {
        (requireActivity() as AnalyticsActivity).onBackAction()
    }

    private fun hasInn(): Boolean {
        return inn != null
    }

    /**
     * Edit mode has three outcomes. If the number is unchanged and the name changed, only the name
     * is saved. If nothing changed, the user just returns. If the number changed, the database is
     * checked on the background dispatcher first. For example, changing the number to one that
     * another record already uses shows TaxisErrorDocExist and leaves the form open.
     */
    private fun onSaveClick(@Suppress("UNUSED_PARAMETER") view: View) {
        if (isInnValid()) {
            if (hasInn()) {
                val newInnNumber = binding.f.text.toString()
                val newName = binding.h.text.toString()
                val differentNr = newInnNumber != inn?.number
                val differentName = newName != inn?.name
                if (differentNr) {
                    lifecycleScope.launch {
                        val existDoc =  withContext(AppDispatchers.backgroundDispatcher) {
                            databaseHelper.getInnByNumber(newInnNumber) != null
                        }
                        if (existDoc) {
                            Toast.makeText(
                                requireActivity(),
                                R.string.TaxisErrorDocExist,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            // изменить номер и имя и сохранить
                            Toast.makeText(
                                context,
                                R.string.ChangeDocSuccessSave,
                                Toast.LENGTH_LONG
                            ).show()
                            // Count and timestamp are zeroed only when the number changes; a
                            // name-only edit keeps them.
                            inn!!.count = 0
                            inn!!.timestamp = 0L
                            inn?.number = newInnNumber
                            if (differentName) {
                                inn?.name = newName
                            }
                            databaseHelper.saveInnInBackground(inn)
                            returnToCaller()
                        }
                    }
                } else {
                    if (differentName) {
                        // только изменить имя и сохранить
                        Toast.makeText(
                            context,
                            R.string.ChangeDocSuccessSave,
                            Toast.LENGTH_LONG
                        ).show()
                        inn?.name = newName
                        databaseHelper.saveInnInBackground(inn)
                        returnToCaller()
                    } else {
                        // не изменилось ничего
                        returnToCaller()
                    }
                }
            } else {
                AnalyticsHelper.reportTaxInnAdded();
                val curInput = binding.f.text.toString()
                // findOrCreateInn makes blocking database calls, so it runs off the main thread
                // and posts its result back itself.
                Thread { findOrCreateInn(curInput) }.start()
            }
        } else {
            // The click handler rechecks validity, so an invalid number leaves the error on
            // binding.k rather than saving anything.
            binding.k.error = getString(R.string.CompanyInnMistake)
        }
    }

    /**
     * Runs on a worker thread. An existing record is opened with justCreated false. Otherwise a
     * new Inn(curInput, "", 0, 0) is inserted and gets the id returned by insertInn before it is
     * opened with justCreated true.
     */
    private fun findOrCreateInn(curInput: String) {
        var doc = databaseHelper.getInnByNumber(curInput)
        var justCreated = false
        if (doc == null) {
            justCreated = true
            doc = Inn(curInput, "", 0, 0)
        }
        if (justCreated) {
            doc!!.id = databaseHelper.insertInn(doc)
        }
        // Nothing is opened if the fragment was detached while the lookup ran.
        activity?.runOnUiThread { if (isAdded) openTaxisScreen(doc!!, justCreated) }
    }

    private fun openTaxisScreen(doc: Inn, justCreated: Boolean) {
        ActivityTaxis.startActivity(requireActivity(), doc, justCreated)
    }

    /**
     * Sets binding.e to GONE as soon as the exit animation starts; the end and repeat callbacks do
     * nothing.
     */
    class ExitAnimationListener(private val fragment: FragmentAddInn) :
        Animation.AnimationListener {

        override fun onAnimationStart(p0: Animation?) {
            fragment.binding.e.visibility = View.GONE
        }

        override fun onAnimationEnd(p0: Animation?) {}

        override fun onAnimationRepeat(p0: Animation?) {}

    }

    /**
     * Writes false under SHOW_TAXIS_BANNER_KEY, so later onCreateView calls skip the banner.
     */
    private fun onBannerCloseClick(sharedPreferences: SharedPreferences, @Suppress("UNUSED_PARAMETER") view: View) {
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.alpha_animation_exit)
        animation.setAnimationListener(ExitAnimationListener(this))
        binding.e.startAnimation(animation)
        sharedPreferences.edit().putBoolean(SHOW_TAXIS_BANNER_KEY, false).apply()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned before any listener that uses databaseHelper is registered below.
        databaseHelper = DatabaseHelper.getDatabaseHelper(requireContext())
        _binding = LegalEntityBinding.inflate(layoutInflater)
        // фон
        binding.root.setBackgroundColor(
            ContextColors.getColor(
                requireActivity(),
                R.color.my_primary_background
            )
        )
        val bundle = arguments
        if (bundle != null) {
            inn = IntentExtrasReader.readValue(bundle, "inn", Inn::class.java)
            fromFines = bundle.getBoolean("from_fines", false)
        }
        // Analytics are reported only on a fresh creation, not when the fragment is restored with
        // saved state.
        if (savedInstanceState == null) {
            if (inn == null) {
                AnalyticsHelper.reportTaxFormOpened();
            } else {
                AnalyticsHelper.reportTaxEditFormOpened();
            }
        }
        // In edit mode the fields are prefilled from the record, binding.m is shown, and the
        // button is labelled Common_Save instead of CommonFind.
        if (hasInn()) {
            binding.m.visibility = View.VISIBLE
            binding.h.setText(inn!!.name)
            binding.d.text = getString(R.string.Common_Save)
            binding.f.setText(inn!!.number)

            binding.m.setEndIconOnClickListener { v: View ->
                clearNameField(
                    v
                )
            }
        } else {
            binding.d.text = getString(R.string.CommonFind)
        }
        binding.n.text = getString(R.string.TaxisDesc)
        binding.l.visibility = View.GONE
        binding.c.visibility = View.GONE
        binding.f.isFocusableInTouchMode = true
        binding.f.isFocusable = true
        binding.k.setEndIconOnClickListener { v: View ->
            clearInnField(
                v
            )
        }
        binding.d.setOnClickListener { v: View ->
            onSaveClick(
                v
            )
        }
        // The initial state follows the prefilled text, so an edit form holding a valid number
        // starts with the button enabled.
        setButtonEnabled(isInnValid())
        binding.f.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                setButtonEnabled(isInnValid())
            }
        })
        // показ/скрытие баннера
        val sharedPreferences = PreferencesProvider.getPreferences(requireContext())
        // The banner appears only in new mode and only until it has been dismissed once; the
        // preference defaults to true.
        if (sharedPreferences.getBoolean(SHOW_TAXIS_BANNER_KEY, true) && inn == null) {
            binding.e.visibility = View.VISIBLE
            binding.b.setOnClickListener { v: View ->
                onBannerCloseClick(
                    sharedPreferences,
                    v
                )
            }
        } else {
            binding.e.visibility = View.GONE
        }
        // добавляем меню
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    // New mode gets the help menu; edit mode gets menu_change_doc.
                    menuInflater.inflate(
                        if (inn == null) R.menu.help_menu else R.menu.menu_change_doc,
                        menu
                    )
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    when (menuItem.itemId) {
                        R.id.action_help -> {
                            FineSupportHelper.showAddInnSupport(activity)
                            return true
                        }

                        R.id.action_delete -> {
                            // The removal is launched in lifecycleScope, while the toast and
                            // closeFragment run straight away without waiting for it to finish.
                            lifecycleScope.launch {
                                databaseHelper.removeInn(inn)
                            }
                            ToastHelper.showToast(this@FragmentAddInn, R.string.ChangeDocSuccessDelete)
                            closeFragment()
                            return true
                        }
                    }
                    return false
                }
            },
            viewLifecycleOwner
        )
        return binding.root
    }

    private fun closeFragment() {
        returnToAnalytics()
    }

    /**
     * Called on every text change and on save. Besides returning the result of
     * LegalEntity.isValidInn, it clears any error on binding.k when the input is valid.
     */
    fun isInnValid(): Boolean {
        val curInput = binding.f.text.toString()
        val valid = LegalEntity.isValidInn(curInput, true)
        if (valid) {
            clearError(binding.k)
        }
        return valid
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy is not retained while the fragment
        // object lives on.
        _binding = null
    }

    companion object {
        /**
         * One key is shared by the read in onCreateView and the write in onBannerCloseClick.
         */
        private const val SHOW_TAXIS_BANNER_KEY = "show_taxis_banner"
    }
}
