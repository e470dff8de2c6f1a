/*
 * Backs a RecyclerView of insurance offer results for an ActivityOsagoCommonOffer. Position 0 is a
 * header and each later position maps to osagoOffers[position - 1]. An empty list yields a single
 * row, which is either the header or an empty-state layout. getItemViewType picks the row kind and
 * onCreateViewHolder inflates the matching holder. Binding reads the activity's server error and
 * header flag together with calculationDone, which the owner sets. In mode 1 the empty row resets
 * the stored calculation but keeps the contact fields, then opens the browser and finishes the
 * activity.
 */
package app.core

import app.core.ImageUtils as AppUtils
import app.core.ArticleStorage as AnalyticsHelper
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import org.fenromex.R
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import org.fenromex.data.items.osago.calculation.offer.Offer
import org.fenromex.data.items.osago.calculation.offer.OsagoOfferAnswer
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.activity.osago.ActivityOsagoCommonOffer
import org.fenromex.ui.activity.osago.ActivityOsagoOffer
import org.fenromex.utils.helper.OsagoHelper

/**
 * mode decides the empty row: 1 offers a new calculation, and any other value asks the activity
 * for its retry layout. It is also passed to the error-dialog analytics call.
 */
class OsagoOfferAdapter(val osagoOffers: ArrayList<OsagoOfferAnswer>, val activity: ActivityOsagoCommonOffer, val mode: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = activity.applicationContext
    /**
     * Set by the owner. While false, the header keeps its initial text and getItemViewType never
     * chooses the empty layout.
     */
    var calculationDone: Boolean = false

    inner class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvError: TextView = itemView.findViewById(R.id.tvOfferError)
        val tvOfferName: TextView = itemView.findViewById(R.id.tvOfferName)
        val ivMistake: ImageView = itemView.findViewById(R.id.ivMistake)
        val btnPay: Button = itemView.findViewById(R.id.btnOsagoPay)
        val cardLayout: View = itemView.findViewById(R.id.osagoItemCard)
        val ivCompanyIcon: ImageView = itemView.findViewById(R.id.ivCompanyIcon)
        val progressBar: View = itemView.findViewById(R.id.pbOfferLoading)
        val tvPolicyDate: TextView = itemView.findViewById(R.id.tvPolicyDate)

        init {
            val globalPadding = itemView.context.resources.getDimensionPixelSize(R.dimen.Common_Padding_16dp)
            // Sets side padding only; top and bottom padding become 0.
            tvError.setPadding(globalPadding, 0, globalPadding, 0)
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHeader: TextView = itemView.findViewById(R.id.tvOfferHeader)
        val tvErrorInfo: TextView = itemView.findViewById(R.id.tvErrorInfo)

        init {
            // Default text at creation; binding replaces it with the done text once
            // calculationDone is true.
            tvHeader.setText(R.string.OsagoResultHeaderOffer)
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutEmpty = itemView.findViewById<ViewGroup>(R.id.layoutEmptyOffer)
        val emptyIcon = itemView.findViewById<ImageView>(R.id.ivEmptyOsago)
        val emptyTitle = itemView.findViewById<TextView>(R.id.tvEmptyOsago)
        val emptyDesc = itemView.findViewById<TextView>(R.id.tvEmptyOsagoDesc)
        val offerButtonLayout = itemView.findViewById<View>(R.id.layoutOfferBtn)
        val newOsagoButton: View = itemView.findViewById(R.id.btnNewOsago)
    }

    /**
     * When the logo loads, the text name is hidden; when it fails, the image view is hidden.
     * Returning false lets Glide go on with its normal handling of the target. The cast expects an
     * OfferViewHolder, which is the only holder passed in.
     */
    class OfferLogoListener(val holder : RecyclerView.ViewHolder) : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            (holder as OfferViewHolder).tvOfferName.visibility = View.GONE
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            (holder as OfferViewHolder).ivCompanyIcon.visibility = View.GONE
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // These codes must match getItemViewType: 0 is an offer, 1 is the empty layout and 2 is
        // the header. Any other code throws.
        return when (viewType) {
            0 -> OfferViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.offer_item, parent, false))
            2 -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.osago_offer_header, parent, false))
            1 -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.empty_layout_osago_offer, parent, false))
            else -> throw IllegalArgumentException("Отсутствующий холдер")
        }
    }

    /**
     * Adds one row for the header when offers exist, so 3 offers give 4 rows. With no offers there
     * is a single row, whose kind getItemViewType decides.
     */
    override fun getItemCount(): Int = if (osagoOffers.size > 0) osagoOffers.size + 1 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OfferViewHolder -> {
                // Shifted by one because position 0 is the header, so position 1 binds
                // osagoOffers[0].
                val offerPosition = position - 1
                // Status 2 swaps the pay button for the progress bar, but only on rows without an
                // error.
                val loading: Boolean = 2 == osagoOffers[offerPosition].status
                val response = osagoOffers[offerPosition].osagoOfferResponse
                // Shows only the first offer of each answer; a null response or a null offer list
                // throws here.
                val offer: Offer = response!!.offers!![0]
                var error = offer.error
                val offerId = offer.offerId
                // An offer with neither an error nor an id gets the default mistake text, so it
                // takes the error branch below.
                if (StringUtils.isEmpty(error) && StringUtils.isEmpty(offerId)) {
                    error = context.getString(R.string.OsagoResultDefaultMistake)
                }

                holder.tvOfferName.text = offer.name
                val logo: String? = offer.logo
                if (StringUtils.isEmpty(logo)) {
                    holder.ivCompanyIcon.visibility = View.GONE
                    holder.tvOfferName.visibility = View.VISIBLE
                } else {
                    holder.ivCompanyIcon.visibility = View.VISIBLE
                    if (AppUtils.isDarkModeEnabled(activity)) {
                        // In dark mode, SRC_ATOP paints the logo solid white within its own shape.
                        holder.ivCompanyIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    }
                    Glide.with(context).load(logo).listener(OfferLogoListener(holder)).into(holder.ivCompanyIcon)
                }

                if (StringUtils.isEmpty(error)) {
                    holder.tvError.visibility = View.GONE
                    // A positive amount shows the price in rubles on the button; zero or less
                    // shows a prompt string instead.
                    if (offer.amount > 0.0) {
                        holder.btnPay.text = TextHelper.formatRubles(activity, offer.amount)
                    } else {
                        holder.btnPay.setText(R.string.OsagoResultWriteNumber)
                    }
                    holder.ivMistake.visibility = View.GONE
                    if (loading) {
                        holder.btnPay.visibility = View.GONE
                        holder.progressBar.visibility = View.VISIBLE
                    } else {
                        holder.progressBar.visibility = View.GONE
                        holder.btnPay.visibility = View.VISIBLE
                        holder.btnPay.setOnClickListener {
                            activity.storeSelection(offerId, offer.name, offer)
                        }
                    }
                    // Success rows are not tappable as a whole; only the pay button reacts.
                    holder.cardLayout.isClickable = false

                    val formattedDate = AppUtils.reformatDate(offer.policyStartDateApproved)
                    // An empty reformatted date hides the date line completely.
                    if (StringUtils.isEmpty(formattedDate)) {
                        holder.tvPolicyDate.visibility = View.GONE
                    } else {
                        holder.tvPolicyDate.visibility = View.VISIBLE
                        // The date phrase is kept as its own string, so it can be found inside the
                        // full text, coloured, and then bolded at its first occurrence.
                        val policyDate = "с $formattedDate года"
                        val policyStartDate = context.getString(R.string.OsagoResultPolicyFrom, policyDate)

                        var spannable = TextHelper.highlightSpans(activity, policyStartDate, policyDate, false, R.color.my_primary_text_default_material_light)
                        spannable = TextHelper.boldFirstOccurrence(spannable, policyDate)
                        holder.tvPolicyDate.text = spannable
                    }
                } else {
                    holder.tvPolicyDate.visibility = View.GONE
                    holder.progressBar.visibility = View.GONE
                    holder.tvError.visibility = View.VISIBLE
                    holder.ivMistake.visibility = View.VISIBLE
                    holder.btnPay.visibility = View.GONE
                    // Error rows are tappable. The card opens a bottom dialog with the error text
                    // and reports the dialog to analytics along with the adapter's mode.
                    holder.cardLayout.isClickable = true
                    holder.cardLayout.setOnClickListener {
                        BottomDialogOsagoOfferMistake.show(activity, error)
                        AnalyticsHelper.reportErrorDialogShown(mode)
                    }
                }
            }

            is HeaderViewHolder -> {
                if (activity.shouldHideHeader()) {
                    holder.tvHeader.visibility = View.GONE
                    holder.tvErrorInfo.visibility = View.GONE
                } else {
                    // Before the calculation finishes, the initial header shows and the error line
                    // is hidden. Afterwards, a server error replaces the header with the error
                    // text; otherwise the header switches to its done text.
                    if (calculationDone) {
                        if (activity.serverError != null) {
                            holder.tvErrorInfo.visibility = View.VISIBLE
                            val errorInfo = activity.serverError!!.message
                            // Only ActivityOsagoOffer builds a message from the error code when
                            // the server message is empty. Other activities set the message as it
                            // is.
                            if (activity is ActivityOsagoOffer) {
                                if (StringUtils.isEmpty(errorInfo)) {
                                    holder.tvErrorInfo.text = ErrorViewHelper.buildErrorMessage(context, activity.serverError!!.code, errorInfo, 1000)
                                } else {
                                    holder.tvErrorInfo.text = errorInfo
                                }
                            } else {
                                holder.tvErrorInfo.text = errorInfo
                            }
                            holder.tvHeader.visibility = View.GONE
                        } else {
                            holder.tvHeader.visibility = View.VISIBLE
                            holder.tvHeader.setText(R.string.OsagoResultHeaderOfferDone)
                        }
                    } else {
                        holder.tvHeader.visibility = View.VISIBLE
                        holder.tvHeader.setText(R.string.OsagoResultHeaderOffer)
                        holder.tvErrorInfo.visibility = View.GONE
                    }
                }
            }

            is EmptyViewHolder -> {
                if (mode == 1) {
                    val osagoHelper = OsagoHelper.getInstance(activity.applicationContext)
                    // The click listener captures this variable and reassigns it after the reset,
                    // so the kept fields are copied onto the fresh request.
                    var request: CalculationRequest = osagoHelper.getLastCalc()
                    // The empty state stretches to fill the list's height.
                    holder.layoutEmpty.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    holder.emptyIcon.setImageResource(R.drawable.ic_osago_accent_svg)
                    holder.emptyTitle.setText(R.string.OsagoDialogNewCalculationTitle)
                    holder.emptyDesc.setText(R.string.OsagoDialogNewCalculationDesc)
                    holder.offerButtonLayout.visibility = View.VISIBLE
                    holder.newOsagoButton.setOnClickListener {
                        AnalyticsHelper.reportOsagoNewCalc()
                        // contact and prolongation data survive the reset of the last calculation
                        val phone = request.phone
                        val email = request.email
                        val lastPolicyNumber = request.lastPolicyNumber
                        val prolongationInsurerBirthday = request.prolongationInsurerBirthday
                        // Once the reset is done, getLastCalc returns a new request. It receives
                        // the saved phone, email, policy number and birthday, and is then saved.
                        osagoHelper.resetLastCalc()
                        request = osagoHelper.getLastCalc()
                        request.phone = phone
                        request.email = email
                        request.lastPolicyNumber = lastPolicyNumber
                        request.prolongationInsurerBirthday = prolongationInsurerBirthday
                        osagoHelper.saveCalculationIfChanged()
                        openInsuranceBrowser()
                    }
                } else {
                    // In other modes, binding the empty row asks the activity to show its retry
                    // layout each time it is bound.
                    activity.showLayoutRetry()
                }
            }

        }
    }

    /**
     * Opens the browser on its insurance section, then finishes the screen and posts the closed
     * event.
     */
    fun openInsuranceBrowser() {
        BrowserActivity.openOsago(activity, "insurance")
        finishAndPostEvent()
    }

    override fun getItemViewType(position: Int): Int {
        // When there are no offers, the calculation is done and there is no server error, every
        // position is the empty type. Otherwise position 0 is the header and the rest are offers.
        // Example: no offers with a server error give a single header row that shows the error.
        return if (osagoOffers.size == 0 && calculationDone && activity.serverError == null) {
            1
        } else if (position == 0) {
            2
        } else {
            0
        }
    }

    fun finishAndPostEvent() {
        // The activity is finished first, and then OsagoOffersClosedEvent is posted on the default
        // EventBus for any subscribers.
        activity.finish()
        de.greenrobot.event.EventBus.getDefault().post(OsagoOffersClosedEvent())
    }

    companion object
}
