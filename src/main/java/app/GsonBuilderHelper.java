/*
 * Gives each caller a new GsonBuilder with lenient parsing, ready for further settings before
 * create.
 */
package app;

import com.google.gson.GsonBuilder;

/**
 * Gson settings of the profile server's answers.
 */
public class GsonBuilderHelper {

    /**
     * A builder that reads the server's answers leniently.
     */
    public GsonBuilder setup() {
        return new GsonBuilder().setLenient();
    }
}
