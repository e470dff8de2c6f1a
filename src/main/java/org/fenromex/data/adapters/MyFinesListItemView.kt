/*
 * Shows one fine as a row in a list, built on an inflated LinearLayout. onFinishInflate caches the
 * child views, and the inner ViewHolder's bind fills them from a MyFineListInfo in a fixed order:
 * checkbox, date, amount with deadline or discount text, document name, pay button or status
 * badge, article description, photo badge, dividers, static map and cached photo. Each step sets
 * the visibility of its own views on every call. The map and photo load asynchronously through
 * Glide, and a failed map load is retried once before a styled placeholder is shown. Companion
 * functions turn an article title and order ID into description text.
 */
package org.fenromex.data.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton

import java.io.File
import java.util.Locale

import app.core.CacheFileHelper
import app.core.FinesHelper
import app.core.IntentExtrasReader
import common.KoapDescriptions as KoapArticles
import util.MapHelper
import util.MultiCheckCallBack
import app.core.TextHelper as Plurals
import common.Analytics
import common.StringHelper

import org.joda.time.DateTime
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.data.items.fine.MyFineListInfo
import org.fenromex.ui.activity.fines.ActivityFinesAbstract
import org.fenromex.ui.activity.fines.FinesPay
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity

class MyFinesListItemView : LinearLayout {
    /**
     * Counts failed map loads. It lives on the outer view, not on the ViewHolder, and nothing
     * shown here resets it, so it keeps counting across every loadMap call made for this view.
     */
    private var loadFailCount = 0
    private lateinit var dateView: TextView
    private lateinit var amountView: TextView
    private lateinit var payButton: MaterialButton
    private lateinit var noPayView: View
    private lateinit var articleDescriptionView: TextView
    private lateinit var fullPriceView: TextView
    private lateinit var dividerView: View
    private lateinit var lastDividerLineView: View
    private lateinit var fineStatusView: TextView
    private lateinit var mapImageView: ImageView
    private lateinit var yandexLogoView: View
    private lateinit var placeHolderView: View
    private lateinit var mapLayoutView: View
    private lateinit var timeLeftView: TextView
    private lateinit var fineTopDividerView: View
    private lateinit var mapDividerView: View
    private lateinit var checkbox: CheckBox
    private lateinit var checkboxContainerView: View
    private lateinit var docInfoView: TextView

    private lateinit var photoView: ImageView
    private lateinit var framePhotoSampleView: View
    private lateinit var framePhotoView: View

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)

    /**
     * Looks up each child once after inflation, so all lateinit fields must be assigned here
     * before bind or any setter touches them.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()

        dateView = findViewById(R.id.date)
        amountView = findViewById(R.id.amount)
        payButton = findViewById(R.id.pay)
        noPayView = findViewById(R.id.no_pay)
        articleDescriptionView = findViewById(R.id.articleDescription)
        fullPriceView = findViewById(R.id.tvFullPrice)
        // Sets strike-through once here, so every later full-price text on this view shows as
        // struck out without setting it again on each bind.
        fullPriceView.paintFlags = fullPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        dividerView = findViewById(R.id.divider)
        lastDividerLineView = findViewById(R.id.lastDividerLine)
        fineStatusView = findViewById(R.id.tvFineStatus)
        mapImageView = findViewById(R.id.ivMap)
        yandexLogoView = findViewById(R.id.ivYandexLogo)
        placeHolderView = findViewById(R.id.layoutPlaceHolder)
        mapLayoutView = findViewById(R.id.mapLayout)
        timeLeftView = findViewById(R.id.tvTimeLeft)
        fineTopDividerView = findViewById(R.id.fineTopDivider)
        mapDividerView = findViewById(R.id.mapDivider)
        checkbox = findViewById(R.id.checkbox)
        checkboxContainerView = findViewById(R.id.checkboxContainer)
        // Forwards taps on the larger container to the checkbox, but only while it is enabled.
        // bindCheckbox replaces this listener when it disables the box.
        checkboxContainerView.setOnClickListener { if (checkbox.isEnabled) checkbox.performClick() }
        docInfoView = findViewById(R.id.tvDocInfo)

        photoView = findViewById(R.id.ivPhoto)
        framePhotoSampleView = findViewById(R.id.framePhotoSample)
        framePhotoView = findViewById(R.id.framePhoto)
    }

    /**
     * Shows a status badge in place of both payment controls. An empty status text hides the badge
     * as well, leaving the row with no pay or status indicator.
     */
    private fun setFineStatus(statusText: String, status: Int) {
        payButton.visibility = View.GONE
        noPayView.visibility = View.GONE
        if (StringHelper.isEmpty(statusText)) {
            fineStatusView.visibility = View.GONE
        } else {
            fineStatusView.visibility = View.VISIBLE
            fineStatusView.text = statusText
            fineStatusView.setBackgroundResource(MyFineInfo.getStatusBackgroundRes(status))
            fineStatusView.setTextColor(MyFineInfo.getStatusTextColorRes(context, status))
        }
    }

    /**
     * Always makes the map image visible. The logo shows only when the flag is true, and loadMap
     * passes its night-time flag here because that flag also decides whether the Yandex URL is
     * used.
     */
    fun setMapVisible(isYandex: Boolean) {
        mapImageView.visibility = View.VISIBLE
        if (isYandex) {
            yandexLogoView.visibility = View.VISIBLE
        } else {
            yandexLogoView.visibility = View.GONE
        }
    }

    /**
     * Shows the pay button only when the fine comes from GIS and has a non-empty gisId; otherwise
     * it shows the no-pay view. The status badge is hidden in both cases, so pay controls and
     * status never show together.
     */
    private fun setPayable(info: MyFineInfo, nightTime: Boolean, isGisBlocked: Boolean) {
        if (info.isGis && !StringHelper.isEmpty(info.gisId)) {
            payButton.visibility = View.VISIBLE
            noPayView.visibility = View.GONE
            payButton.setOnClickListener {
                // The cast requires the host context to be an ActivityFinesAbstract; its
                // resultLauncherBackFromPay receives the result of the payment screen. The payFrom
                // label depends on isGisBlocked.
                FinesPay.launchFromFineInfo(
                    context,
                    info,
                    nightTime,
                    -1,
                    payFrom = if (isGisBlocked) "Множ. проверка и оплата" else "Оплата штрафа",
                    fromPage = "Список",
                    activityResultLauncher = (context as ActivityFinesAbstract).resultLauncherBackFromPay
                )
            }
        } else {
            payButton.visibility = View.GONE
            noPayView.visibility = View.VISIBLE
        }
        fineStatusView.visibility = View.GONE
    }

    private fun showPayOnGibddSite() {
        IntentExtrasReader.showMessage(context, context.getString(R.string.my_fines_pay_on_gibdd_site))
    }

    /**
     * Wraps this view's own checkbox, so the holder and the view share the same child views and
     * the same context.
     */
    public fun getViewHolder(): ViewHolder {
        return ViewHolder(checkbox)
    }

    /**
     * An inner class, so it reads and writes the outer view's child fields, context and
     * loadFailCount directly.
     */
    public inner class ViewHolder(checkBox: CheckBox) {
        private val checkBox = checkBox

        /**
         * Does nothing unless the context is an Activity that is not destroyed. This also stops a
         * delayed retry that fires after the screen has closed.
         */
        private fun loadMap(info: MyFineInfo, nightTime: Boolean) {
            if (context is Activity && !(context as Activity).isDestroyed) {
                // The night-time path takes its URL from MapHelper.yandexMapUrl. The day path
                // formats R.string.map_url_new with an area around the fine's coordinates, using
                // half the stored radius, and the mapScale integer resource.
                val yandex = if (nightTime) {
                    val path = MapHelper.yandexMapUrl(
                        (context as Activity).applicationContext,
                        info
                    )
                    path
                } else null
                val url = if (nightTime) {
                    yandex
                } else {
                    (context as Activity).applicationContext.getString(
                        R.string.map_url_new,
                        MapHelper.formatArea(
                            info.extendedLocation.lat,
                            info.extendedLocation.lng,
                            info.extendedLocation.radius / 2
                        ),
                        context.resources.getInteger(R.integer.mapScale)
                    )
                }
                val req = Glide.with((context as Activity).applicationContext).load(url)
                req.listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // With the check below, the first failure sets the count to 1 and
                        // schedules one retry 4000 ms later. A second failure sets it to 2 and
                        // shows the placeholder, so at most one retry happens per view.
                        loadFailCount++
                        if (loadFailCount < 2) {
                            mapImageView.postDelayed(
                                {
                                    loadMap(info, nightTime)
                                },
                                4000
                            )
                        } else {
                            // Posted to the view's queue so the placeholder is set after Glide
                            // finishes handling the failure. The map is marked visible and the
                            // loading placeholder is hidden, so the row never stays in its loading
                            // state.
                            mapImageView.post {
                                showMapPlaceholder()
                            }
                            setMapVisible(nightTime)
                            placeHolderView.visibility = View.GONE
                        }

                        // Returning false lets Glide go on with its normal failure handling on the
                        // target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Styles the loaded drawable before returning false; Glide then puts that
                        // same drawable into mapImageView.
                        setMapVisible(nightTime)
                        placeHolderView.visibility = View.GONE
                        MapHelper.applyMapStyle(context, resource)
                        return false
                    }
                }).into(mapImageView)
            }
        }

        /**
         * Used both as the final fallback after failed loads and when the fine has no map to show.
         * The placeholder gets the same styling as a real map.
         */
        fun showMapPlaceholder() {
            val mapPlaceholder = AppCompatResources.getDrawable(context, R.drawable.map_placeholder)
            MapHelper.applyMapStyle(context, mapPlaceholder)
            mapImageView.setImageDrawable(mapPlaceholder)
        }

        public fun bind(
            c: Context,
            item: MyFineInfo?,
            isGisBlocked: Boolean,
            multiFineBtnVisible: Boolean,
            isEmpty: Boolean,
            isFirst: Boolean,
            mapNightTime: Int,
            listSize: Int,
            multiCheckCallBack: MultiCheckCallBack?,
            isMapNightTime: Boolean,
            isManyFinesItem: Boolean,
            dividerType: Int,
            cacheFileHelper: CacheFileHelper
        ) {
            // A null item leaves every view as it was, so a reused row keeps the previous fine's
            // content.
            if (item == null) {
                return
            }

            // Requires the item to actually be a MyFineListInfo; any other MyFineInfo subtype
            // fails the cast.
            val myFine = item as MyFineListInfo
            bindCheckbox(myFine, multiCheckCallBack)
            bindDate(myFine)
            bindAmount(myFine)
            // Paid-and-accepted or FSSP fines get the plain amount style with no crossed-out price
            // and no deadline line.
            if (myFine.isPaidAccepted || myFine.isFssp) {
                resetAmountStyle()
                amountView.setPadding(0, 0, 0, 0)
                fullPriceView.visibility = View.GONE
                timeLeftView.visibility = View.GONE
            } else {
                if (myFine.isNotPaid) {
                    // Visibility is set here, before the discount and deadline logic.
                    // bindFullAmount only sets text or hides the view, so a discounted fine that
                    // is not unpaid keeps the line hidden.
                    timeLeftView.visibility = View.VISIBLE
                } else {
                    timeLeftView.visibility = View.GONE
                }
                if (myFine.isSaleNow) { //скидка на штраф
                    bindFullAmount(myFine)
                } else {
                    fullPriceView.visibility = View.GONE
                    resetAmountStyle()
                    amountView.setPadding(0, 0, 0, 0)

                    // The deadline is shown only for unpaid fines that have a decree time, which
                    // is stored in seconds.
                    if (!myFine.isNotPaid || myFine.decreeDateInit == 0L) {
                        timeLeftView.visibility = View.GONE
                    } else {
                        var paymentEnd: Long = myFine.payBeforeDate
                        // payBeforeDate is in seconds. When it is zero, the deadline is the decree
                        // time plus overdueDate days. For example, decreeDateInit 1000000 gives
                        // 1000000000 ms, and overdueDate days are added to that.
                        val isOverdue = if (paymentEnd == 0L) {
                            paymentEnd = DateTime(myFine.decreeDateInit * 1000).plusDays(myFine.overdueDate).millis
                            paymentEnd < System.currentTimeMillis()
                        } else {
                            paymentEnd *= 1000
                            paymentEnd < System.currentTimeMillis()
                        }
                        if (isOverdue) {
                            timeLeftView.setText(R.string.FinesDetailActivityOverdue)
                            timeLeftView.setTextColor(IntentExtrasReader.resolveColor(context, R.color.errorColor))
                        } else {
                            // Remaining milliseconds go to
                            // MyFinesDetailsActivity.calculateDaysLeft. The count is then paired
                            // with its plural form from R.array.DaysPlural.
                            val timeLeft = paymentEnd - System.currentTimeMillis()
                            val daysLeft = MyFinesDetailsActivity.calculateDaysLeft(timeLeft)
                            timeLeftView.text = context.getString(
                                R.string.FinesDetailActivityDaysLeft,
                                daysLeft.toString() + " " + Plurals.pluralize(
                                    daysLeft,
                                    resources.getStringArray(R.array.DaysPlural)
                                )
                            )
                            timeLeftView.setTextColor(IntentExtrasReader.resolveColor(context, R.color.my_secondary_text_default_material_light))
                        }
                    }
                }
            }
            // The document name shows only for list rows that combine several documents. An empty
            // name also clears the text so stale text cannot reappear.
            if (isManyFinesItem) {
                val name = FinesHelper.getDisplayName(context, myFine.docInfo, true)
                if (StringHelper.isEmpty(name)) {
                    docInfoView.text = ""
                    docInfoView.visibility = View.GONE
                } else {
                    docInfoView.visibility = View.VISIBLE
                    docInfoView.text = name
                }
            } else {
                docInfoView.visibility = View.GONE
            }

            // The pay/status step runs after the amount block. Which of the two appears depends
            // only on isNotPaid and markPaid, inside bindStatus.
            bindStatus(item, isGisBlocked, isEmpty)
            bindArticleDescription(myFine, c)
            bindPhotos(myFine)
            // For an empty list size, mapNightTime set to 0 keeps the top divider; any other value
            // swaps it for the map divider. Non-empty lists always use the top divider.
            if (listSize == 0) {
                if (mapNightTime == 0) {
                    fineTopDividerView.visibility = View.VISIBLE
                    mapDividerView.visibility = View.GONE
                } else {
                    fineTopDividerView.visibility = View.GONE
                    mapDividerView.visibility = View.VISIBLE
                }
            } else {
                fineTopDividerView.visibility = View.VISIBLE
                mapDividerView.visibility = View.GONE
            }

            // While the multi-fine button is visible, the regular divider is hidden, and the last
            // divider line shows only for dividerType 1, 2 or 4.
            if (multiFineBtnVisible) {
                dividerView.visibility = View.GONE
                if (dividerType == 1 || dividerType == 2 || dividerType == 4) {
                    lastDividerLineView.visibility = View.VISIBLE
                } else {
                    lastDividerLineView.visibility = View.GONE
                }
            } else {
                lastDividerLineView.visibility = View.GONE
                if (isFirst) {
                    dividerView.visibility = View.GONE
                } else {
                    dividerView.visibility = View.VISIBLE
                }
            }
            // FSSP fines hide the map block. Fines with a map start an async load behind the
            // loading placeholder. All other fines show the static placeholder map.
            if (myFine.isFssp) {
                mapLayoutView.visibility = View.GONE
            } else if (myFine.isShowMap) {
                placeHolderView.visibility = View.VISIBLE
                loadMap(item, isMapNightTime)
                mapLayoutView.visibility = View.VISIBLE
            } else {
                placeHolderView.visibility = View.GONE
                showMapPlaceholder()
                mapLayoutView.visibility = View.VISIBLE
            }

            // Photos are looked up by decreeID in the file cache. Null or empty results show the
            // sample frame.
            val photoPaths = cacheFileHelper.cachedPaths(myFine.decreeID)

            if (photoPaths.isNullOrEmpty()) {
                showNoPhoto()
            } else {
                // берём самый большой из закэшированных файлов
                var bestPhoto: File? = null
                // The largest file by length wins. A null first lookup leaves bestPhoto null, so
                // the next path simply takes its place.
                for (path in photoPaths) {
                    if (bestPhoto == null) {
                        bestPhoto = cacheFileHelper.fileFor(path)
                    } else {
                        val f = cacheFileHelper.fileFor(path)
                        if (f != null && bestPhoto.length() < f.length()) {
                            bestPhoto = f
                        }
                    }
                }
                if (bestPhoto == null) {
                    showNoPhoto()
                } else {
                    // Loads the chosen file as a center-cropped bitmap. The photo view is revealed
                    // only once the bitmap is ready, and a failed load falls back to the sample
                    // frame.
                    Glide.with(context)
                        .asBitmap()
                        .load(bestPhoto)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap?>,
                                isFirstResource: Boolean,
                            ): Boolean {
                                showNoPhoto()
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                model: Any,
                                target: Target<Bitmap?>,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                framePhotoSampleView.visibility = View.GONE
                                photoView.visibility = View.VISIBLE
                                return false
                            }
                        })
                        .centerCrop()
                        .into(photoView)
                }
            }
        }

        /**
         * Undoes the highlighted discount style that bindFullAmount applies, so a reused row does
         * not keep the yellow background.
         */
        private fun resetAmountStyle() {
            amountView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            amountView.setTextColor(ContextCompat.getColor(context, R.color.my_primary_text_default_material_light))
        }

        /**
         * The checkbox is enabled only for acknowledged fines, and its checked state mirrors
         * archived. A tap flips archived on the item itself and then reports the item through the
         * callback.
         */
        private fun bindCheckbox(info: MyFineListInfo, multiCheckCallBack: MultiCheckCallBack?) {
            checkBox.isEnabled = info.acknowledged
            checkBox.isChecked = info.archived
            if (checkBox.isEnabled) {
                checkBox.setOnClickListener {
                    if (info.acknowledged) {
                        info.archived = !info.archived
                        multiCheckCallBack?.onItemClick(info)
                    } else {
                        showPayOnGibddSite()
                    }
                }
            } else {
                // A disabled checkbox hands taps to the container. The container shows the
                // pay-on-GIBDD-site message only for unacknowledged, unpaid GIBDD fines.
                checkboxContainerView.setOnClickListener {
                    if (!info.acknowledged && info.isNotPaid && info.isGibdd) showPayOnGibddSite()
                }
            }
        }

        /**
         * The exact opposite of a successful photo load: the sample frame shows and the photo view
         * hides.
         */
        private fun showNoPhoto() {
            framePhotoSampleView.visibility = View.VISIBLE
            photoView.visibility = View.GONE
        }
    }

    /**
     * Any exception while formatting hides the date, as an invalid date does, so the row never
     * shows a partial date.
     */
    private fun bindDate(myFine: MyFineInfo) {
        if (!myFine.isFineDateValid) {
            dateView.visibility = View.GONE
        } else {
            try {
                val time = myFine.getFineTime(context)
                val dateFormat = myFine.getFineDateFormat(context, "d MMM yyyy")
                if (StringHelper.isEmpty(time)) {
                    dateView.text = dateFormat
                } else {
                    // The time and date are joined by two spaces, and only the time part is bold.
                    // For example, a time of "14:30" makes characters 0 to 5 bold.
                    val time_sdf = SpannableString("$time  $dateFormat")
                    time_sdf.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0, time.length, 0
                    )
                    dateView.text = time_sdf
                }
                dateView.visibility = View.VISIBLE
            } catch (e: Exception) {
                dateView.visibility = View.GONE
            }
        }
    }

    /**
     * Unpaid fines not marked as paid get the pay controls; every other fine gets the status
     * badge. The two flags are passed on to setPayable unchanged.
     */
    private fun bindStatus(
        item: MyFineInfo,
        nightTime: Boolean,
        isGisBlocked: Boolean
    ) {
        if (item.isNotPaid && !item.markPaid) {
            setPayable(item, nightTime, isGisBlocked)
        } else {
            setFineStatus(item.statusText, item.status)
        }
    }

    /**
     * An empty amount clears the text rather than hiding the view, so the amount row keeps its
     * place.
     */
    private fun bindAmount(myFine: MyFineInfo) {
        val amount = if (!StringHelper.isEmpty(myFine.amount)) {
            context.getString(R.string.my_fines_currency_format, myFine.amount)
        } else {
            ""
        }
        amountView.text = amount
    }

    /**
     * FSSP fines always get a fixed description. Other fines go through buildDescription and then
     * a KOAP lookup on the result.
     */
    private fun bindArticleDescription(item: MyFineInfo, context: Context) {
        if (item.isFssp) {
            articleDescriptionView.text = context.getString(R.string.FinesDetailPristavDesc)
            articleDescriptionView.visibility = View.VISIBLE
        }
        else {
            val tmpArticleDescription = buildDescription(item.articleTitle, item.decreeID, context)
            val desc = KoapArticles.getDescription(tmpArticleDescription)

            // buildDescription returns the parking or MADI string exactly when the order ID
            // matches, and these are shown as they are, with no lookup and no analytics.
            if (tmpArticleDescription == context.getString(R.string.DescFinesPark) || tmpArticleDescription == context.getString(R.string.DescFinesMadi)) {
                articleDescriptionView.text = tmpArticleDescription
                articleDescriptionView.visibility = View.VISIBLE
            } else {
                var def = item.articleDescription
                // The lookup result replaces the fine's own description only when the built title
                // is non-empty and not the text "null". An empty lookup result falls back to the
                // fine's own description, and the non-null assertion requires that to be non-null.
                if (!(StringHelper.isEmpty(tmpArticleDescription) || "null" == tmpArticleDescription)) {
                    def = desc
                }
                if (StringHelper.isEmpty(def)) {
                    def = item.articleDescription
                }
                var retStr = def!!

                // замена km/ч перед отображением
                retStr = retStr.replace("км/ч", "км/\uFEFFч") //добавляем zero width no-break space

                articleDescriptionView.text = retStr
                articleDescriptionView.visibility = View.VISIBLE
                // A non-empty description without the generic administrative-offence phrase is
                // final. Otherwise the code reports the article and shows the default
                // traffic-rules text.
                if (!StringHelper.isEmpty(retStr) && !retStr.lowercase(Locale.getDefault()).contains("штраф по административному правонарушению")) {
                    articleDescriptionView.setText(retStr)
                    return
                }

                if (!StringHelper.isEmpty(item.articleTitle)) {
                    Analytics.unknownArticle(tmpArticleDescription)
                    // Only decrees later than this epoch-seconds constant are also reported with
                    // the document number. Car and region are appended only when both are present.
                    if (1692576000 < item.decreeDateInit) { // 21.08.2023 00:00 UTC
                        item.docInfo?.let { docInfo ->
                            if (!StringHelper.isEmpty(docInfo.number)) {
                                val number = docInfo.number
                                val carId = docInfo.carId
                                val regionId = docInfo.regionId
                                Analytics.unknownArticleWithNumber(tmpArticleDescription,
                                    if (StringHelper.isEmpty(carId) || StringHelper.isEmpty(regionId)) number else "$number $carId $regionId"
                                )
                            }
                        }
                    }
                }
                articleDescriptionView.setText(R.string.my_fines_def_desc_pdd)
            }
        }
    }

    /**
     * Highlights the discounted amount with a yellow rounded background and horizontal padding.
     * The crossed-out full price shows only when fullAmount has text.
     */
    private fun bindFullAmount(item: MyFineInfo) {
        amountView.setBackgroundResource(R.drawable.yellow_back_round4)
        amountView.setTextColor(ContextCompat.getColor(context, R.color.final_color_black))
        val hPadding: Int = context.resources.getDimensionPixelOffset(R.dimen.Common_Padding_4dp)
        amountView.setPadding(hPadding, 0, hPadding, 0)
        if (item.fullAmount.isNullOrEmpty()) {
            fullPriceView.visibility = View.GONE
        } else {
            fullPriceView.visibility = View.VISIBLE
            fullPriceView.text = context.getString(
                R.string.my_fines_currency_format,
                item.fullAmount
            )
        }
        var saleDate = 0L
        // A saleDate that is not numeric stays 0, and so does zero or a negative value; in these
        // cases the discount deadline line is hidden.
        try {
            saleDate = item.saleDate.toLong()
        } catch (e: NumberFormatException) {
        }
        if (saleDate > 0) {
            // saleDate is in seconds. The text is the discount size followed by the remaining
            // days, with the same plural rules as the payment deadline.
            val timeLeft = saleDate * 1000 - System.currentTimeMillis()
            val daysLeft: Int = MyFinesDetailsActivity.calculateDaysLeft(timeLeft)
            timeLeftView.text = item.saleSizeStr + " " + context.getString(
                R.string.FinesDetailActivityDiscountDate,
                daysLeft.toString() + " " + Plurals.pluralize(
                    daysLeft,
                    resources.getStringArray(R.array.DaysPlural)
                )
            )
        } else {
            timeLeftView.visibility = View.GONE
        }
    }

    /**
     * Shows the photo badge from the photo count alone, whether or not a file for the photo is in
     * the cache.
     */
    private fun bindPhotos(item: MyFineInfo) {
        if (item.photos > 0) {
            framePhotoView.visibility = View.VISIBLE
        } else {
            framePhotoView.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun resolveDescription(koapInit: String, orderID: String, context: Context): String {
            // Parking is checked first, so an ID matching both patterns counts as parking. A
            // 25-character ID containing "0355", or a 20-character ID containing "780", gives the
            // parking text; "0356" and "782" with the same lengths give the MADI text. Any other
            // ID returns the title unchanged.
            return if ((orderID.contains("0355") && (orderID.length == 25))
                || (orderID.contains("780") && (orderID.length == 20))
            ) //Парковка
                context.getString(R.string.DescFinesPark)
            else if ((orderID.contains("0356") && (orderID.length == 25))
                || (orderID.contains("782") && (orderID.length == 20))
            ) //МАДИ
                context.getString(R.string.DescFinesMadi)
            else koapInit
        }

        /**
         * A null title becomes empty. An empty orderID skips the parking and MADI check, so only
         * the title is used.
         */
        fun buildDescription(articleTitle: String?, orderID: String, context: Context): String {
            val articleTtl = articleTitle ?: ""
            val finalDesc = if (!StringHelper.isEmpty(orderID)) {
                resolveDescription(articleTtl, orderID, context)
            } else articleTtl

            // \D* is greedy, so every non-digit character between the digit and the last following
            // ч before another digit is dropped. For example, "ст.12.9ч.2" becomes "ст.12.9 ч.2",
            // and "9, ч" becomes "9 ч".
            return finalDesc
                .replace("(\\d)\\D*ч".toRegex(), "$1 ч") // <цифра> <ноль или много нецифровых символов> ч -> замена на <цифра> пробел ч
        }
    }
}
