// A stand-in for the support chat SDK's chat listener (the SDK is not served by any registry):
// every callback does nothing unless the listener overrides it.
package app.core;

import java.util.List;

import ru.eltebex.chat_sdk.domain.IEltebexChat;

public interface EltebexChatListener {

    default void onException(Exception e) {
    }

    default void onModel(IEltebexChat.Model model, List<ChatMessage> newMessages,
                         List<ChatMessage> updatedMessages, List<ChatMessage> removedMessages) {
    }

    default void onModelUpdated(IEltebexChat.Model model, IEltebexChat.Model newModel) {
    }
}
