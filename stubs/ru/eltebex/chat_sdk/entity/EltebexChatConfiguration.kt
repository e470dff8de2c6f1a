// A stand-in for the support chat SDK's chat configuration (the SDK is not served by any registry):
// it only keeps the values it is given.
package ru.eltebex.chat_sdk.entity

class EltebexChatConfiguration(
    val urlChat: String,
    val urlChatApi: String,
    val companyId: String,
    val channelId: String,
    val clientNote: String? = null,
    val additionalFields: Map<Long, String> = emptyMap()
)
