/*
 * An immutable event: the order number and letter are set once in the constructor and read through
 * getters.
 */
package common;

import org.fenromex.data.items.fine.MyFineInfo;

/**
 * Posted when the letter to the traffic police about a fine changes: the fine's order number and
 * its letter.
 */
public class GibddLetterEvent {
    private final String order;
    private final MyFineInfo.GibddLetter letter;

    /**
     * Neither value is checked, so either may be null.
     */
    public GibddLetterEvent(String order, MyFineInfo.GibddLetter letter) {
        this.order = order;
        this.letter = letter;
    }

    public String getOrder() {
        return order;
    }

    public MyFineInfo.GibddLetter getLetter() {
        return letter;
    }
}
