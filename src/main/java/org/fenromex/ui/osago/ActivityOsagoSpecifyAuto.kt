/*
 * Lists the vehicle entries from the last OSAGO calculation that pass their show filter, and lets
 * the user fill in missing car data for each one. initViews must run first: it sets osagoHelper,
 * fills the list, attaches the adapter and wires the continue button and the hint panel. Tapping a
 * row or its specify button launches the car form through resultLauncherSpecify, which
 * registerResultLaunchers sets up. When that form returns an OK result, the list is rebuilt and
 * redrawn. The adapter reads osagoCompanies directly, so each change to the list must be followed
 * by a notify call.
 */
package main.java.org.fenromex.ui.osago

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton

import org.fenromex.ui.activity.AnimationActivity
import main.java.org.fenromex.utils.osago.car.OsagoAutoCompany

import com.bumptech.glide.Glide as GlideApp
import common.NumberParser
import org.fenromex.utils.helper.OsagoHelper
import app.core.StringUtils as TextUtils2
import app.core.KeyboardUtils as ViewAnimations

import org.fenromex.R

open class ActivityOsagoSpecifyAuto : AnimationActivity() {

    /**
     * Backing list for CompanyAdapter, refilled in place by loadCompanies, so the adapter always
     * reads the current contents.
     */
    val osagoCompanies = ArrayList<OsagoAutoCompany>()
    lateinit var osagoCompaniesAdapter: CompanyAdapter
    lateinit var osagoHelper: OsagoHelper

    /**
     * Assigned in registerResultLaunchers; openCarForm throws UninitializedPropertyAccessException
     * if a row is tapped before that.
     */
    lateinit var resultLauncherSpecify : ActivityResultLauncher<Intent>


    fun initViews() {
        // Must be set before loadCompanies, which reads the last calculation through it.
        osagoHelper = OsagoHelper.getInstance(applicationContext)

        loadCompanies()

        findViewById<RecyclerView>(R.id.rvOsagoCompanies).layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        osagoCompaniesAdapter = CompanyAdapter()
        findViewById<RecyclerView>(R.id.rvOsagoCompanies).adapter = osagoCompaniesAdapter

        findViewById<MaterialButton>(R.id.btnContinueOsago).setOnClickListener {
            finish()
        }

        // The preference defaults to true, so the hint stays visible until the close button stores
        // false. The !! throws if getPrefs returns null.
        val prefs = osagoHelper.getPrefs()!!
        if(!prefs.getBoolean("osago_show_specify_auto_hint", true)){
            findViewById<LinearLayout>(R.id.layoutSpecifyAutoHelp).visibility = View.GONE
        }

        findViewById<AppCompatImageView>(R.id.btnClose).setOnClickListener {
            // The stored flag takes effect on the next initViews; this time the panel is collapsed
            // with a 300 ms animation.
            osagoHelper.getPrefs()!!.edit().putBoolean("osago_show_specify_auto_hint", false).apply()
            ViewAnimations.animateCollapse(findViewById<LinearLayout>(R.id.layoutSpecifyAutoHelp), 300, null)
        }

    }

    fun loadCompanies(){
        osagoCompanies.clear()

        // Keeps the vehicle's own order and drops entries whose isShowCompany check fails.
        for(company in osagoHelper.getLastCalc().vehicle.osagoAutoCompany){
            if(company.isShowCompany(osagoHelper)){
                osagoCompanies.add(company)
            }
        }
    }

    override fun registerResultLaunchers() {
        super.registerResultLaunchers()
        // Because loadCompanies rebuilds the whole list, a full notifyDataSetChanged is used
        // rather than item-level updates.
        resultLauncherSpecify = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if(isResultOk(result)){
                loadCompanies()
                osagoCompaniesAdapter.notifyDataSetChanged()
            }
        }
    }

    inner class CompanyAdapter() : RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder>() {

        override fun onBindViewHolder(holder: CompanyViewHolder, position: Int) {
            val company = osagoCompanies[position]

            // Empty brand or model falls back to a "not found" string instead of a blank field.
            holder.tvAutoMark.text = if(TextUtils2.isEmpty(company.brand)) getString(R.string.OsagoAutoSpecifyMarkNotFound) else company.brand
            holder.tvAutoModel.text = if(TextUtils2.isEmpty(company.model)) getString(R.string.OsagoAutoSpecifyModelNotFound) else company.model

            // "-222" is the entry that leads to more offers
            if("-222" == company.companyId){
                // This row hides the specify button and shows a chevron in place of the status
                // icon. Its text is 16sp in the primary text colour, while regular rows use 15sp
                // in the secondary colour.
                holder.tvOfferName.text = applicationContext.getString(R.string.OsagoAutoMoreOffers)
                holder.ivDone.visibility = View.VISIBLE
                holder.ivDone.setImageResource(R.drawable.ic_chevron_right_grey_svg)
                holder.btnOsagoSpecify.visibility = View.GONE

                // getDimensionPixelSize is already scaled, so the size is passed in pixel units to
                // avoid scaling it a second time.
                holder.tvOfferName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.Common_Text_16sp).toFloat())
                holder.tvOfferName.setTextColor(ContextCompat.getColor(this@ActivityOsagoSpecifyAuto,R.color.my_primary_text_default_material_light))
            }
            else {
                // needData chooses the state: true shows the specify button, false shows the
                // completed icon.
                if(company.needData()) {
                    holder.ivDone.visibility = View.GONE
                    holder.btnOsagoSpecify.visibility = View.VISIBLE
                }
                else {
                    holder.ivDone.visibility = View.VISIBLE
                    holder.ivDone.setImageResource(R.drawable.icon_status_complete_16_svg)
                    holder.btnOsagoSpecify.visibility = View.GONE
                }

                holder.tvOfferName.text = company.companyName

                holder.tvOfferName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.Common_Text_15sp).toFloat())
                holder.tvOfferName.setTextColor(ContextCompat.getColor(this@ActivityOsagoSpecifyAuto, R.color.my_secondary_text_default_material_light))
            }

            val logo = company.logo
            // Without a logo URL the row shows only the company name text.
            if(TextUtils2.isEmpty(logo)){
                holder.ivCompanyIcon.visibility = View.GONE
                holder.tvOfferName.visibility = View.VISIBLE
            }
            else {
                holder.ivCompanyIcon.visibility = View.VISIBLE

                // SRC_ATOP paints every opaque pixel of the logo white so it stays visible on a
                // dark background.
                if(NumberParser.isDarkMode(this@ActivityOsagoSpecifyAuto)){
                    holder.ivCompanyIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                }

                // The listener switches between logo and name once the load result is known.
                GlideApp.with(applicationContext)
                    .load(logo)
                    .listener(GlideLogoListener(holder))
                    .into(holder.ivCompanyIcon)
            }

            // The button and the whole row both open the same form for this entry.
            holder.btnOsagoSpecify.setOnClickListener {
                openCarForm(company)
            }

            holder.layoutMain.setOnClickListener {
                openCarForm(company)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            val view = inflater.inflate(R.layout.osago_company_specify_item, parent, false)

            return CompanyViewHolder(view)
        }

        fun openCarForm(company: OsagoAutoCompany){
            // Only companyId is passed to the car form. Its result returns to the
            // resultLauncherSpecify callback, which reloads the list.
            resultLauncherSpecify.launch(ActivityOsagoCar_.createIntentBuilder(this@ActivityOsagoSpecifyAuto).withAutoCompanyId(company.companyId).get())
        }

        override fun getItemCount(): Int {
            return osagoCompanies.size
        }

        // Shows either the loaded logo or the company name, not both
        inner class GlideLogoListener(private val holder: CompanyViewHolder) : RequestListener<Drawable> {
            /**
             * Hiding the icon leaves the name text as the only label for the row. Returning false
             * lets Glide continue its default failure handling on the target.
             */
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                holder.ivCompanyIcon.visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide still set the drawable into the ImageView; the name
                // text is hidden only after the logo has loaded.
                holder.tvOfferName.visibility = View.GONE
                return false
            }

        }

        /**
         * The views are looked up once when the holder is created and reused on every bind of a
         * recycled row.
         */
        inner class CompanyViewHolder(view : View): RecyclerView.ViewHolder(view){
            val layoutMain: View = itemView.findViewById(R.id.layoutMainOsago)
            val ivCompanyIcon: ImageView = itemView.findViewById(R.id.ivCompanyIcon)
            val tvOfferName: TextView = itemView.findViewById(R.id.tvOfferName)
            val tvAutoMark: TextView = itemView.findViewById(R.id.tvAutoMark)
            val tvAutoModel: TextView = itemView.findViewById(R.id.tvAutoModel)
            val btnOsagoSpecify: View = itemView.findViewById(R.id.btnOsagoSpecify)
            val ivDone: ImageView = itemView.findViewById(R.id.ivDone)

        }

    }

}
