/*
 * Passes a chat token, a message id and a file URI to its base request class as named pairs under
 * chat_token, message_id and file.
 */
package app.core

import android.net.Uri
import ru.eltebex.common_sdk.api.EltebexApiRepository

class ChatFileRequest(
    val token: String,
    val messageId: Long,
    val file: Uri
) : EltebexApiRepository.c(
    "chat_token" to token,
    "message_id" to messageId,
    "file" to file
)
