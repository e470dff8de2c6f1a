/*
 * Builds support-chat tickets and keeps chat state in preferences. buildTicketData collects
 * device, network, locale, payment, push, driver, tax and car details into two matching forms: a
 * map of numeric field ids to display strings, and a JSON ticket. It returns both in a
 * SupportItem. createScreen or createChat then turns that pair into a chat configuration. The
 * instance side tracks a sent flag, a new-message flag, a client token and the last user message
 * id in its own private preferences file.
 */
package org.fenromex.utils.helper

import android.content.Context
import android.content.SharedPreferences
import app.core.CarrierInfo
import app.core.ImageUtils.getAndroidVersion
import app.core.ImageUtils.getDeviceName
import app.core.ImageUtils.getLocaleString
import app.core.ImageUtils.getNetworkType
import app.core.ImageUtils.getShortDeviceId
import app.core.EventDispatcher
import app.core.FineSupportHelper
import app.core.JsonArrayWrapper
import app.core.JsonMap
import app.core.SingletonHolder
import app.core.StringUtils.orEmptyString
import app.core.SupportItem
import app.core.StringUtils.isEmpty
import app.core.ElteBexMessageSentEvent
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.MyFinesUserData.loadCars
import org.fenromex.data.MyFinesUserData.loadDrivers
import org.fenromex.data.items.doc_info.DocInfoAdv
import org.fenromex.utils.db.DatabaseHelper
import ru.eltebex.chat_gui.chat.EltebexChatScreen
import ru.eltebex.chat_sdk.EltebexChatSdk
import ru.eltebex.chat_sdk.domain.IEltebexChat
import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration

class UseDescChatHelper private constructor(context: Context) {

    companion object : SingletonHolder<UseDescChatHelper, Context>(::UseDescChatHelper) {

        /** The chat service's address from the system property chat.api.base; null keeps the service's own hosts. */
        val chatApiBase: String? get() = System.getProperty("chat.api.base")

        /**
         * This and createChat both build the same configuration from the ticket pair. One returns
         * a chat screen and the other an initialised SDK chat.
         */
        fun createScreen(
            fields: HashMap<Long, String>,
            jsonTicket: JsonMap
        ): EltebexChatScreen {
            return EltebexChatScreen.newInstance(createConfiguration(jsonTicket, fields))
        }

        fun createChat(
            context: Context,
            fields: HashMap<Long, String>,
            jsonTicket: JsonMap
        ): IEltebexChat {
            return EltebexChatSdk.init(context, createConfiguration(jsonTicket, fields))
        }

        /**
         * This also pushes the configuration into EltebexChatSdk, so each createScreen or
         * createChat call replaces the SDK's current configuration. The whole ticket JSON travels
         * as the client note.
         */
        private fun createConfiguration(
            jsonTicket: JsonMap,
            map: HashMap<Long, String>
        ): EltebexChatConfiguration {
            val ticket = jsonTicket.toString()
            // Without chat.api.base, the two endpoints fall back to separate default hosts. With
            // it, both use that base, and the second gets a trailing slash.
            val configuration = EltebexChatConfiguration(
                chatApiBase ?: "https://pubsubsec.eltebex.ru",
                (chatApiBase ?: "https://secure.eltebex.ru") + "/",
                "YOUR_COMPANY_ID",
                "YOUR_CHANNEL_ID",
                clientNote = ticket,
                additionalFields = map
            )
            EltebexChatSdk.setConfiguration(configuration)
            return configuration
        }

        fun buildTicketData(context: Context): SupportItem {
            // The map and JSON are filled side by side. Most entries go through addField, so both
            // hold the same string.
            val map = hashMapOf<Long, String>()
            val jsonTicket = JsonMap()

            addField(
                getAndroidVersion(),
                map,
                19084L,
                jsonTicket,
                "os_version"
            )
            // Platform goes only into the JSON and has no field id in the map.
            jsonTicket.put("platform", "android")
            addField(
                getDeviceName(),
                map,
                19083L,
                jsonTicket,
                "device_model"
            )
            addField(
                "Штрафы ПДД 8.8.4",
                map,
                19205L,
                jsonTicket,
                "application_name"
            )

            addField(
                getNetworkType(context),
                map,
                19201L,
                jsonTicket,
                "network_type"
            )
            // The carrier bypasses addField because the JSON holds it as a one-element array while
            // the map holds the plain string.
            val carrierName = orEmptyString(CarrierInfo.getCarrierName(context))
            val id = 19202L
            map[id] = carrierName
            val carriers = JsonArrayWrapper()
            carriers.add(carrierName)
            jsonTicket.put("carriers", carriers)

            addField(
                getLocaleString(), map,
                19203L, jsonTicket, "country_code"
            )

            val finesPayPref = context.getSharedPreferences("FinesPay", Context.MODE_PRIVATE)
            // Either counter above zero is enough: a fines count of 0 and a tax count of 2 give
            // YES in the map and true in the JSON.
            val have_payments =
                finesPayPref.getInt("payCounter", 0) > 0 || finesPayPref.getInt(
                    "payCounterTax",
                    0
                ) > 0
            map[19312L] = (if (have_payments) "YES" else "NO")
            jsonTicket.put("have_payments", have_payments)

            // Push token and short id are added only when non-empty, so a missing value leaves out
            // both its map id and its JSON key.
            val pushToken = PushPrefsHelper.getInstance(context).token
            if (!isEmpty(pushToken)) {
                addField(
                    pushToken, map,
                    19207L, jsonTicket, "push_token"
                )
            }
            val deviceId = getShortDeviceId(context)
            if (!isEmpty(deviceId)) {
                addField(
                    deviceId, map,
                    19212L, jsonTicket, "short_id"
                )
            }

            // Each driver adds one formatted resource line to a single concatenated map value. A
            // null number appears as the word "empty" in that text but goes unchanged into the
            // JSON array.
            val drivers = loadDrivers(context)
            if (drivers.isNotEmpty()) {
                var driversValue = ""
                val jsonArray = JsonArrayWrapper()
                for (driver in drivers) {
                    val v = driver.number
                    val d = if (v == null) "empty" else v
                    driversValue += context.getString(R.string.SupportInfoDriver, d)
                    jsonArray.add(v)
                }
                map[19210L] = driversValue
                jsonTicket.put("drivers", jsonArray)
            }

            // Each tax number is followed by a semicolon, so numbers 1 and 2 give "1;2;" in the
            // map.
            val taxes = DatabaseHelper.getInstance(context).getAllInn()

            if (taxes.isNotEmpty()) {
                var taxesValue = ""
                val jsonArray = JsonArrayWrapper()
                for (tax in taxes) {
                    taxesValue += "${tax.number};"
                    jsonArray.add(tax.number)
                }
                map[20777L] = taxesValue
                jsonTicket.put("taxes_inn", jsonArray)
            }

            val cars = loadCars(context)
            // The emptiness check uses the whole list, but the loop only visits DocInfoAdv
            // entries. A list with none of them still writes an empty string and an empty array.
            if (cars.isNotEmpty()) {
                var carsValue = ""
                val jsonArray = JsonArrayWrapper()
                for (car in cars.filterIsInstance<DocInfoAdv>()) {
                    val v = car.carId
                    val d = if (v == null) "empty" else v
                    val regionId = car.regionId
                    val region = if (regionId == null) "empty" else regionId
                    val sts = car.number
                    val s = if (sts == null) "empty" else sts
                    carsValue += context.getString(R.string.SupportInfoCar, d, region, s)
                    val carMap = JsonMap()
                    // The car id and region are joined by a space. A null part renders as "null"
                    // here, unlike the "empty" used in the map text.
                    carMap.put("number", "$v $regionId")
                    carMap.put("sts", sts)
                    // INN and KPP are attached only when both are present.
                    val legalEntityData = MyFinesUserData.getCarLegalEntity(context, car.index)
                    if (legalEntityData != null) {
                        if (!isEmpty(legalEntityData.inn) && !isEmpty(legalEntityData.kpp)) {
                            carMap.put("inn", legalEntityData.inn)
                            carMap.put("kpp", legalEntityData.kpp)
                        }
                    }
                    jsonArray.add(carMap)
                }
                map[19206L] = carsValue
                jsonTicket.put("cars", jsonArray)
            }

            FineSupportHelper.reportOtherFineApps(context, map, jsonTicket)

            val osagoProv = OsagoHelper.getInstance(context).getLastProviderFromServer()
            if (!isEmpty(osagoProv)) {
                addField(
                    osagoProv!!, map,
                    19213L, jsonTicket, "insurance_provider"
                )
            }

            return SupportItem(map, jsonTicket)
        }

        // Stores the value both as an additional field by id and in the ticket JSON by key
        private fun addField(
            value: String?,
            data: HashMap<Long, String>,
            tagId: Long,
            ticket: JsonMap,
            key: String
        ) {
            // The same string goes to both places, so the map and JSON agree for every field added
            // this way.
            val s = orEmptyString(value)
            data[tagId] = s
            ticket.put(key, s)
        }

    }

    private var prefs: SharedPreferences =
        context.getSharedPreferences("eltebex_file", Context.MODE_PRIVATE)

    /**
     * The flag is saved before the event is dispatched, so a listener that reads isMessageSent
     * already sees true.
     */
    fun markMessageSent() {
        prefs.edit().putBoolean("usedesc_message_send", true).apply()
        EventDispatcher.instance().dispatch(ElteBexMessageSentEvent())
    }

    val isMessageSent: Boolean
        get() = prefs.getBoolean("usedesc_message_send", false)

    var isNewMessage: Boolean
        get() = prefs.getBoolean("usedesc_new_message", false)
        set(value) {
            prefs.edit().putBoolean("usedesc_new_message", value).apply()
        }

    /**
     * An empty token is ignored, and any earlier saved token stays.
     */
    fun saveToken(clientToken: String?) {
        if (!isEmpty(clientToken)) {
            prefs.edit().putString("userdesc_token", clientToken).apply()
        }
    }

    /**
     * The stored id defaults to -1. For example, with 5 stored, passing 7 returns true and saves
     * 7, and a second call with 7 returns false. Null returns false without touching storage. The
     * local variable shadows the isNewMessage property, so the stored new-message flag is never
     * changed here.
     */
    fun updateLastUserMessageId(lastMessageId: Long?): Boolean {
        var isNewMessage = false
        if (lastMessageId != null) {
            val userLastMessageId = prefs.getLong("usedesc_last_user_message_id", -1L)
            isNewMessage = userLastMessageId != lastMessageId
            if (isNewMessage) {
                prefs.edit().putLong("usedesc_last_user_message_id", lastMessageId).apply()
            }
        }
        return isNewMessage
    }
}
