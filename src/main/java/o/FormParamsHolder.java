/*
 * Lets a screen supply string parameters and reuse them as fines metadata.
 */
package o;

import java.util.HashMap;

import app.core.FinesMetadataProvider;

/**
 * A screen that hands its support-form parameters to the support screens. The current fines list
 * asks its screen for them as FinesMetadataProvider (a tapped fine's details take them along).
 */
public interface FormParamsHolder extends FinesMetadataProvider {
    HashMap<String, String> getFormParams();

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    default HashMap<Long, String> getMetadata() {
        // The same map is returned; generics are erased at runtime, so the cast converts nothing
        // and the keys stay the strings that getFormParams added.
        return (HashMap) getFormParams();
    }
}
