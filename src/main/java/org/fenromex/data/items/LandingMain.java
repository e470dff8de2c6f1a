/*
 * Holds landing content: messages and devices in string-keyed maps plus an int status, where only
 * 1 counts as enabled. Message compares all four text fields null-safely in equals and hashCode,
 * so equal messages match in sets and as map keys. Device treats only visible == 1 as visible and
 * exposes its first message string.
 */
package org.fenromex.data.items;

import java.util.ArrayList;
import java.util.HashMap;

public class LandingMain {

    public HashMap<String, Message> messages;
    public HashMap<String, Device> devices;
    public int status;
    public boolean isEnabled(){
        return status == 1;
    }

    /**
     * Both maps start empty rather than null.
     */
    public LandingMain(){
        messages = new HashMap<>();
        devices = new HashMap<>();
    }

    public static class Message {
        public String title;
        public String text;
        public String text_button;
        public String url;

        public Message(String title, String text, String text_button, String url){
            this.title = title;
            this.text = text;
            this.text_button = text_button;
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Message message = (Message) o;

            if (title != null ? !title.equals(message.title) : message.title != null)
                return false;
            if (text != null ? !text.equals(message.text) : message.text != null) return false;
            if (text_button != null ? !text_button.equals(message.text_button) : message.text_button != null)
                return false;
            if (url != null ? !url.equals(message.url) : message.url != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields equals checks with the 31 multiplier, counting null as
            // 0, so equal messages get equal hash codes.
            int result = title != null ? title.hashCode() : 0;
            result = 31 * result + (text != null ? text.hashCode() : 0);
            result = 31 * result + (text_button != null ? text_button.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            return result;
        }
    }

    public static class Device {
        public int visible;
        public ArrayList<String> message;

        public Device(int visible, ArrayList<String> message){
            this.message = new ArrayList<>();
            this.visible = visible;
            this.message = message;
        }
        public boolean isVisible(){
            return visible == 1;
        }

        /**
         * Returns null both when the list is null and when it is empty; otherwise the element at
         * index 0.
         */
        public String getFirstMessage() {
            if (message != null && message.size()!= 0){
                return message.get(0);
            }
            return null;
        }
    }
}
