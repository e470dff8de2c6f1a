/*
 * Dependency factory that builds a new SocketApi on each get. It resolves a Gson instance and a
 * SocketDataSource from the two stored providers and passes them to the SocketApi constructor.
 * Providers are read only inside get, not at construction.
 */
package app.core;

import com.google.gson.Gson;

import ru.eltebex.chat_sdk.data.repository.api.loader.socket.SocketApi;

public final class SocketApiFactory implements InstanceFactory {
    public final InstanceProvider gsonProvider;

    public final InstanceProvider remoteProvider;

    public SocketApiFactory(InstanceProvider gsonProvider, InstanceProvider remoteProvider) {
        this.gsonProvider = gsonProvider;
        this.remoteProvider = remoteProvider;
    }

    public static SocketApiFactory create(InstanceProvider gsonProvider, InstanceProvider remoteProvider) {
        return new SocketApiFactory(gsonProvider, remoteProvider);
    }

    public static SocketApi newSocketApi(Gson gson, SocketDataSource socketRemoteDataSource) {
        return new SocketApi(gson, socketRemoteDataSource);
    }

    @Override
    public SocketApi get() {
        // A provider returning the wrong type fails here with ClassCastException.
        return newSocketApi((Gson) gsonProvider.get(), (SocketDataSource) remoteProvider.get());
    }
}
