/*
 * Gives access to the current Story and a way to close the holder.
 */
package app.core;

import org.fenromex.data.items.story.Story;

public interface StoryHolder {

    void close();

    Story getCurrentStory();

}
