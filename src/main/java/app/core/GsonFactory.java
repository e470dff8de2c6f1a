/*
 * Provider that builds a Gson from a GsonModule every time get() is called.
 */
package app.core;

import com.google.gson.Gson;

public final class GsonFactory implements Provider3 {
    public final GsonModule module;
    
    public GsonFactory(GsonModule module) {
        this.module = module;
    }
    
    @Override
    public Gson get() {
        return provideGson(module);
    }
    
    public static GsonFactory create(GsonModule module) {
        return new GsonFactory(module);
    }
    
    public static Gson provideGson(GsonModule instance) {
        // Each call asks the module for a new instance, and nothing is cached; the result passes
        // through Checks.checkNotNull.
        return (com.google.gson.Gson) Checks.checkNotNull(instance.createGson());
    }
}
