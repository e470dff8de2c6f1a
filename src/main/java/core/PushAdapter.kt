/*
 * Backs a RecyclerView of push notification types, one switch each, and keeps what the user sets
 * in a map apart from the types themselves. bindSettings loads and sorts the types and fills the
 * map, and each bound row writes its switch changes into that map. updatePushString turns the map
 * into a string of 1s and 0s, falling back to each type's own flag. Types are keyed by id, or by
 * their index as text when the id is null.
 */
package core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.fenromex.R
import org.fenromex.data.items.PushSettings

/**
 * The notification types of the push settings screen, each with its switch. The settings are sent
 * to the server as the push string: one "1" (on) or "0" (off) per type, in the order of the types'
 * indexes.
 */
class PushAdapter(
    private val context: Context,
    private val types: ArrayList<PushSettings.Types>
) : RecyclerView.Adapter<PushAdapter.PushViewHolder>() {

    /** The switch state of each type by its id, as the user has set it on screen. */
    private val enabled = HashMap<String, Boolean>()

    /** The push string the server holds: the one loaded or last saved. */
    private var pushString: String? = null

    class PushViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvPushName)
        val switchPush: SwitchCompat = view.findViewById(R.id.switchPush)
    }

    /** Shows the types of the loaded settings; a null value keeps the list as it is. */
    fun bindSettings(settings: PushSettings?) {
        val newTypes = settings?.types ?: return
        types.clear()
        // Sorting makes a type's place in the list match its place in the push string: indexes 2,
        // 0, 1 come out as 0, 1, 2, so with the first and last on the string is "101".
        types.addAll(newTypes.sortedBy { it.index })
        enabled.clear()
        for (type in types) {
            enabled[type.id ?: type.index.toString()] = type.isEnabled
        }
        pushString = buildPushString()
        notifyDataSetChanged()
    }

    fun getPushString(): String? = pushString

    /**
     * The push string of the switches as they are now; with saved it also becomes the string the
     * server holds.
     */
    fun updatePushString(saved: Boolean): String {
        val actual = buildPushString()
        if (saved) {
            pushString = actual
            for (type in types) {
                // Saving copies each switch into the type's own flag, so the types agree with the
                // newly stored string.
                type.setEnabled(if (isOn(type)) 1 else 0)
            }
        }
        return actual
    }

    private fun buildPushString(): String {
        val builder = StringBuilder()
        for (type in types) {
            builder.append(if (isOn(type)) '1' else '0')
        }
        return builder.toString()
    }

    private fun isOn(type: PushSettings.Types): Boolean =
        enabled[type.id ?: type.index.toString()] ?: type.isEnabled

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_push_setting, parent, false)
        return PushViewHolder(view)
    }

    override fun onBindViewHolder(holder: PushViewHolder, position: Int) {
        val type = types[position]
        holder.tvName.text = type.name
        // The listener is cleared before isChecked is set, so a recycled row's old listener does
        // not write the new row's state under the previous type's key.
        holder.switchPush.setOnCheckedChangeListener(null)
        holder.switchPush.isChecked = isOn(type)
        holder.switchPush.setOnCheckedChangeListener { _, isChecked ->
            enabled[type.id ?: type.index.toString()] = isChecked
        }
    }

    override fun getItemCount(): Int = types.size
}
