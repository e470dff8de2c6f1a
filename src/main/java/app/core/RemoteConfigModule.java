/*
 * Native function registered as "internal.remoteConfig" that adds a getValue member reading from
 * the given ConfigSource. Calling the function itself yields Callable2.NONE, so its work goes
 * through that member.
 */
package app.core;

import java.util.List;

public final class RemoteConfigModule extends NativeFunction {
    public final ConfigSource config;

    public RemoteConfigModule(String str, ConfigSource config) {
        super("internal.remoteConfig");
        this.config = config;
        this.members.put("getValue", new RemoteConfigGetValue(this, "getValue", config));
    }

    @Override // app.core.NativeFunction
    public final Callable2 call(CallContext context, List list) {
        return Callable2.NONE;
    }
}
