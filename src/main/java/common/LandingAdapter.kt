/*
 * Shows each landing message as a card with its title, text and button label. The button logs the
 * click under the message title, adds the device id to the message url through
 * ImageUtils.addDeviceId, and opens the result in BrowserActivity with the message title. The
 * items list is public and read at each bind, so changes to it show only after the adapter is
 * notified.
 */
package common

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageUtils
import org.fenromex.R
import org.fenromex.data.items.LandingMain
import org.fenromex.ui.activity.BrowserActivity

/**
 * Cards of the server's landing messages on the insurance tab; a card's button opens its url with
 * the device id in the in-app browser. [deviceId] is the landing key of this device
 * (ImageUtils.getLandingDevice), "undefined" when there is none.
 */
class LandingAdapter(
    private val activity: Activity,
    private val deviceId: String?,
    val items: ArrayList<LandingMain.Message>
) : RecyclerView.Adapter<LandingAdapter.LandingHolder>() {

    class LandingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.landingTvTitle)
        val desc: TextView = view.findViewById(R.id.landingTvDesc)
        val button: Button = view.findViewById(R.id.btnLanding)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LandingHolder =
        LandingHolder(LayoutInflater.from(activity).inflate(R.layout.item_insurance_landing, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LandingHolder, position: Int) {
        val message = items[position]
        holder.title.text = message.title
        holder.desc.text = message.text
        holder.button.text = message.text_button
        // The message is captured at bind time, so a click opens the url of the card as it was
        // last bound.
        holder.button.setOnClickListener {
            // An empty or null deviceId is sent as "undefined", so the url always carries an id.
            val id = if (StringHelper.isEmpty(deviceId)) "undefined" else deviceId
            AppAnalytics.logLandingClick(message.title)
            BrowserActivity.startWebActivity(activity, message.title, ImageUtils.addDeviceId(message.url, id))
        }
    }
}
