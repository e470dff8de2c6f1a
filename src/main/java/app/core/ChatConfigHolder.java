/*
 * Holds an array of chat configurations that callers read and replace as a whole.
 */
package app.core;

import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration;

public interface ChatConfigHolder {
    EltebexChatConfiguration[] getData();

    void setData(EltebexChatConfiguration[] configurations);
}
