/*
 * Tells whether a layout being inflated is the target of an include tag by watching the root
 * element of each parser. parserStack holds weak references to parsers seen at depth 1, newest on
 * top. Before each push, parsers that have finished or been collected are popped, so the top is
 * the one still active. A new root counts as included when that active parser is a different one
 * sitting on an include start tag.
 */
package app.core;

import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IncludeTracker {

    /**
     * Weak references so the stack does not keep finished parsers alive; findActiveParser prunes
     * them.
     */
    public final Deque parserStack = new ArrayDeque();

    /**
     * @return true if given attrs are inside an <include /> tag
     */
    public boolean handleInclude(AttributeSet attrs) {
        boolean shouldIgnore = false;
        if (attrs instanceof XmlPullParser) {
            XmlPullParser parser = (XmlPullParser) attrs;
            // Depth 1 is a document's root element, the point where a newly inflated layout
            // begins.
            if (parser.getDepth() == 1) {
                XmlPullParser activeParser = findActiveParser(parserStack);
                parserStack.push(new WeakReference(parser));
                if (isIncludeStart(parser, activeParser)) {
                    shouldIgnore = true;
                }
            }
        }
        return shouldIgnore;
    }

    public static XmlPullParser findActiveParser(Deque parserStack) {
        while (!parserStack.isEmpty()) {
            XmlPullParser xmlPullParser = (XmlPullParser) ((WeakReference) parserStack.peek()).get();
            if (!isEndOfDocument(xmlPullParser)) {
                return xmlPullParser;
            }
            parserStack.pop();
        }
        return null;
    }

    public static boolean isIncludeStart(XmlPullParser parser, XmlPullParser activeParser) {
        boolean isIncludeStart = false;
        try {
            if (!(activeParser == null || parser == activeParser)) {
                // Event type 2 is XmlPullParser.START_TAG, so the outer parser is positioned on
                // the include element itself.
                if (activeParser.getEventType() == 2) {
                    if ("include".equals(activeParser.getName())) {
                        isIncludeStart = true;
                    }
                }
            }
        } catch (XmlPullParserException e) {
        }
        return isIncludeStart;
    }

    public static boolean isEndOfDocument(XmlPullParser parser) {
        boolean eod = true;
        // A collected parser (null) counts as ended and gets popped. END_TAG (3) and END_DOCUMENT
        // (1) also count, and a parser exception leaves the result true.
        if (parser != null) {
            try {
                if (!(parser.getEventType() == 3 || parser.getEventType() == 1)) {
                    eod = false;
                }
            } catch (XmlPullParserException e) {
            }
        }
        return eod;
    }
}
