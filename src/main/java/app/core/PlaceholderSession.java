/*
 * Proto builder that starts from SessionProto's default instance.
 */
package app.core;

public final class PlaceholderSession extends ProtoBuilder implements ProtoAccessor {
    public PlaceholderSession(BuilderToken request) {
        super(SessionProto.defaultInstance());
    }
}
