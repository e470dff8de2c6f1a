/*
 * Bottom sheet that offers ways to enter or clear the INN of the legal entity linked to the car at
 * a stored index. show builds the arguments, and onViewCreated reads them and loads that
 * LegalEntity before it builds the adapter. The adapter's init uses the loaded entity to decide
 * between two rows and three. The two entry rows hand off to the host through IOpenInn, telling it
 * whether the second row was chosen. The remove row blanks inn and kpp, saves the entity, and then
 * reopens the fines request screen or updates its label.
 */
package org.fenromex.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import app.core.ContextColors
import app.core.FragmentHelper
import app.core.StringUtils
import org.fenromex.R
import org.fenromex.data.LegalEntity
import org.fenromex.data.MyFinesUserData
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import app.core.IOpenInn

class InnDocumentDialog : BottomSheetDialogBase() {
    /**
     * These four fields are filled from the arguments in onViewCreated; until then they hold these
     * defaults.
     */
    var fromFines = false
    var index = 0
    var legalEntity: LegalEntity? = null
    var multicheck = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuses the auto-type sheet layout; only the title text is replaced.
        val view = View.inflate(context, R.layout.dialog_auto_type, null)
        val tvBottomDialogTitle = view.findViewById<TextView>(R.id.tvBottomDialogTitle)
        tvBottomDialogTitle.setText(R.string.InnDialogTitle)
        val btnClose = view.findViewById<View>(R.id.btnClose)
        btnClose.setOnClickListener { dismissOnClick(this) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        fromFines = args.getBoolean("fromFines", false)
        index = args.getInt("index", 0)
        multicheck = args.getBoolean("multicheck", false)
        // Must be loaded before the adapter is built on the next lines, because the adapter's init
        // reads legalEntity to decide whether to add the remove row.
        val ad = MyFinesUserData.getCarLegalEntity(context, index)
        legalEntity = ad
        val rvAutoType = view.findViewById<RecyclerView>(R.id.rvAutoType)
        rvAutoType.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvAutoType.adapter = InnDocumentAdapter(this)
    }

    private class InnDocumentAdapter internal constructor(private val dialog: InnDocumentDialog) :
        RecyclerView.Adapter<ViewHolder>() {
        /**
         * Application context, taken once in init and used for strings and for saving and loading
         * the car data.
         */
        private val context: Context
        /**
         * Row labels in a fixed order, so each position also selects the action in bindItem.
         */
        private val items: MutableList<String?> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.auto_osago_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        private fun bindItem(holder: ViewHolder, position: Int) {
            // Positions 0 and 1 open entry, and position 1 sends true to openInn; position 2
            // exists only when the remove row was added.
            val item = items[position]
            holder.button.text = item
            // настройка кнопки в зависимости от позиции
            if (position == 2) {
                // если удаление
                holder.button.setTextColor(
                    ContextColors.getColor(
                        dialog.requireActivity(),
                        R.color.errorColor
                    )
                )
                holder.button.setIconResource(R.drawable.ic_delete_24_grey_svg)
                holder.button.setIconTintResource(R.color.errorColor)
                holder.button.setOnClickListener { view: View? ->
                    onRemoveInnClick(
                        dialog,
                        this,
                        view!!
                    )
                }
            } else {
                // если переход к вводу
                holder.button.setTextColor(
                    ContextColors.getColor(
                        dialog.requireActivity(),
                        R.color.my_primary_text_default_material_light
                    )
                )
                // Each branch sets the colour, the icon and the listener, so a recycled holder
                // never keeps the other branch's styling.
                holder.button.setIconResource(R.drawable.ic_doc_light)
                holder.button.setIconTintResource(R.color.secondary)
                // The position is captured in the lambda; this is sound because the list does not
                // change after init.
                holder.button.setOnClickListener { view: View? -> onOpenInnClick(dialog, position, view!!) }
            }
        }

        companion object {
            private fun onRemoveInnClick(dialog: InnDocumentDialog, adapter: InnDocumentAdapter, view: View) {
                // Both the INN and the KPP are cleared before the entity is saved under the same
                // index.
                if (dialog.legalEntity != null) dialog.legalEntity!!.inn = ""
                if (dialog.legalEntity != null) dialog.legalEntity!!.kpp = ""
                MyFinesUserData.setCarLegalEntity(adapter.context, dialog.legalEntity, dialog.index)
                if (dialog.fromFines) {
                    // Reloads the car after the save, so the reopened screen sees the cleared INN.
                    ActivityFinesRequestAuto.openByChoice(
                        dialog.requireActivity(),
                        dialog.multicheck,
                        dialog.index,
                        MyFinesUserData.loadCar(adapter.context, dialog.index),
                        false
                    )
                } else {
                    // When not coming from fines, only the INN label is refreshed, and only if the
                    // host is ActivityFinesRequestAuto.
                    if (dialog.activity is ActivityFinesRequestAuto) {
                        val act = dialog.activity as ActivityFinesRequestAuto?
                        act!!.binding.tvInn.text = dialog.getString(R.string.ServiceVehicleNoINN)
                    }
                }
                // After a removal the sheet is dismissed in both branches.
                dialog.dialog?.dismiss()
            }

            private fun onOpenInnClick(dialog: InnDocumentDialog, position: Int, view: View) {
                // If the host does not implement IOpenInn, the click does nothing and the sheet
                // stays open.
                if (dialog.activity is IOpenInn) {
                    (dialog.activity as IOpenInn?)!!.openInn(
                        dialog.index,
                        dialog.fromFines,
                        dialog.multicheck,
                        position == 1
                    )
                    dialog.dialog?.dismiss()
                }
            }
        }

        init {
            // activity!! throws if the adapter is built while detached; onViewCreated calls it
            // while the fragment is attached.
            context = dialog.activity!!.applicationContext
            // добавляем строки
            items.add(context.getString(R.string.InnDialogEntity))
            items.add(context.getString(R.string.InnDialogIP))
            // нужно ли показывать action для удаления
            if (!StringUtils.isNullOrEmpty(dialog.legalEntity?.inn)) items.add(context.getString(R.string.InnDialogRemove))
        }
    }

    private class ViewHolder // конструктор
        (itemView: View) : RecyclerView.ViewHolder(itemView) {
        // кнопка
        val button: MaterialButton = itemView as MaterialButton
    }

    companion object {
        /** The same sheet opened from a fragment: shown over the fragment's activity. */
        fun show(
            fragment: Fragment,
            fromFines: Boolean,
            index: Int,
            multicheck: Boolean
        ) {
            // Throws if the fragment's activity is not an AppCompatActivity.
            show(fragment.requireActivity() as AppCompatActivity, fromFines, index, multicheck)
        }

        fun show(
            appCompatActivity: AppCompatActivity,
            fromFines: Boolean,
            index: Int,
            multicheck: Boolean
        ) {
            // показываем модальное окно один раз
            if (FragmentHelper.canShowDialog(appCompatActivity, "BottomDialogInnDocument")) {
                val bundle = Bundle()
                bundle.putBoolean("fromFines", fromFines)
                bundle.putInt("index", index)
                bundle.putBoolean("multicheck", multicheck)
                val dialog: InnDocumentDialog = InnDocumentDialog()
                dialog.arguments = bundle
                dialog.show(appCompatActivity.supportFragmentManager, "BottomDialogInnDocument")
            }
        }

        private fun dismissOnClick(dialog: InnDocumentDialog) {
            // Does nothing if the fragment has no Dialog yet.
            if (dialog.dialog != null) dialog.dialog!!.dismiss()
        }
    }
}

/** The INN sheet under the name the fines list and the legal-entity sheet use. */
typealias BottomDialogAddInn = InnDocumentDialog
