/*
 * Declares the chat operations: starting a chat, reading messages and chat items, sending text or
 * file messages, attaching files, loading history and earlier messages, reconnecting and removing
 * a message by id. Each method takes a SuspendCallback as its last argument and returns Object.
 */
package app.core;

import android.net.Uri;

import ru.eltebex.chat_sdk.entity.EltebexMessageDraft;
import ru.eltebex.chat_sdk.entity.EltebexMessageOwner$Client;

public interface EltebexRepository {

    Object initChat(SuspendCallback continuation);

    Object getMessages(EltebexMessageOwner$Client client,
                                  SuspendCallback continuation);

    Object sendMessage(EltebexMessageDraft draft,
                               boolean local,
                               SuspendCallback continuation);

    Object attachFile(Uri uri, SuspendCallback continuation);

    Object sendFileMessage(Uri uri, SuspendCallback continuation);

    Object loadHistory(SuspendCallback continuation);

    Object reconnect(SuspendCallback continuation);

    Object removeMessage(long messageId, SuspendCallback continuation);

    Object loadPreviousMessages(ChatOwner owner, long messageId, SuspendCallback continuation);

    Object getChatItems(EltebexMessageOwner$Client client,
                                SuspendCallback continuation);
}
