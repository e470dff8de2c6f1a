/*
 * Builds the chat SDK's object graph by hand. The factory null-checks its two arguments and
 * creates a component, whose constructor keeps the ChatDependencies and then assigns all its
 * provider fields in initialize. Leaf providers re-read one object from ChatDependencies on each
 * get and pass it through Checks.checkProvided; composite factories receive those providers and
 * each other, and ScopedProvider wraps the ones handed downstream. Every component getter except
 * getChatInteractor reads ChatDependencies directly, while getChatInteractor goes through the
 * wired provider chain.
 */
package app.core;

import android.content.Context;

import com.google.gson.Gson;

import ru.eltebex.chat_sdk.data.repository._extra.ChatDatabase;
import ru.eltebex.chat_sdk.domain.ChatInteractor_Factory;
import ru.eltebex.chat_sdk.domain.IEltebexChat;
import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration;

public abstract class EltebexChatComponents {
    /**
     * Entry point for creating a component; both arguments are null-checked before any wiring
     * happens, and each call supplies a fresh NetworkModule.
     */
    public static final class ComponentFactory
            implements ChatComponent.ChatComponentFactory {

        @Override
        public ChatComponent create(ChatDependencies chatdependencies, ChatParams chatparams) {
            Checks.checkNotNull(chatdependencies);
            Checks.checkNotNull(chatparams);
            return new ComponentImpl(new NetworkModule(), chatdependencies, chatparams);
        }

        public ComponentFactory() {
        }

    }

    /**
     * Holds the wired providers. The Provider fields are assigned only in initialize, which the
     * constructor calls once, so they stay null until construction finishes.
     */
    public static final class ComponentImpl
            implements ChatComponent {

        public Provider cacheProvider;
        public Provider cacheStore;
        public Provider chatDatabaseProvider;
        public Provider chatInteractor;
        public Provider chatParams;
        public Provider configurationProvider;
        public Provider contextInstance;
        public Provider contextProvider;
        public Provider contextSingleton;
        public Provider gsonProvider;
        public Provider chatLocalSourceProvider;
        public Provider interactorProvider;
        /**
         * The dependencies object given at construction; the direct getters below call it on every
         * request instead of going through the providers.
         */
        public final ChatDependencies module;
        public Provider chatStorageProvider;
        public Provider chatSettingsProvider;
        public Provider repositoryInstance;
        public Provider repositoryProvider;
        public Provider repositorySingleton;
        public final ComponentImpl self = this;
        public Provider chatRemoteSourceProvider;
        public Provider useCaseFactory;
        public Provider useCaseProvider;

        /**
         * Order matters: each provider is created before any factory that takes it, for example
         * contextSingleton before RepositoryModule.create and UseCaseModule.create, and
         * repositorySingleton and useCaseProvider before ChatInteractor_Factory. Moving a line
         * above the one that assigns its input would hand that factory a still-null field.
         */
        public final void initialize(NetworkModule networkmodule, ChatDependencies chatdependencies, ChatParams chatparams) {
            configurationProvider = new ConfigurationProvider(chatdependencies);
            chatRemoteSourceProvider = new ChatRemoteSourceProvider(chatdependencies);
            chatSettingsProvider = new ChatSettingsProvider(chatdependencies);
            // Wraps the ChatParams value in a provider through InstanceModule, the form in which
            // the repository factory takes it.
            chatParams = InstanceModule.create(chatparams);
            contextProvider = new ContextProvider(chatdependencies);
            gsonProvider = new GsonProvider(chatdependencies);
            // Context comes in two layers: ContextModule builds on the raw dependency provider and
            // the ScopedProvider wrapper goes to the repository and use-case factories, while the
            // raw contextProvider also goes to the repository and cache factories.
            contextInstance = ContextModule.create(contextProvider);
            contextSingleton = ScopedProvider.wrap(contextInstance);
            // NetworkModule is used only here; DispatcherModule.create() is called inline, so its
            // provider is not kept in a field.
            repositoryProvider = ScopedProvider.wrap(RepositoryModule.create(networkmodule, chatParams, contextProvider, gsonProvider, contextSingleton, configurationProvider, DispatcherModule.create()));
            // Built by UseCaseModule on top of the wrapped repositoryProvider and the wrapped
            // context, then wrapped again below as repositorySingleton.
            repositoryInstance = UseCaseModule.create(configurationProvider, repositoryProvider, chatRemoteSourceProvider, contextSingleton);
            repositorySingleton = ScopedProvider.wrap(repositoryInstance);
            chatDatabaseProvider = new ChatDatabaseProvider(chatdependencies);
            chatStorageProvider = new ChatStorageProvider(chatdependencies);
            chatLocalSourceProvider = new ChatLocalSourceProvider(chatdependencies);
            // The local side: database, storage, local source, configuration and Gson providers
            // feed UseCaseFactory, whose result is wrapped as useCaseProvider.
            useCaseFactory = UseCaseFactory.create(chatDatabaseProvider, configurationProvider, chatStorageProvider, chatLocalSourceProvider, gsonProvider);
            useCaseProvider = ScopedProvider.wrap(useCaseFactory);
            cacheStore = CacheModule.create(contextProvider);
            cacheProvider = ScopedProvider.wrap(cacheStore);
            // The interactor gets the configuration, remote source and settings leaf providers
            // directly, plus the three wrapped composites; its wrapped form, interactorProvider,
            // is what getChatInteractor reads.
            chatInteractor = ChatInteractor_Factory.create(configurationProvider, chatRemoteSourceProvider, chatSettingsProvider, repositorySingleton, useCaseProvider, cacheProvider);
            interactorProvider = ScopedProvider.wrap(chatInteractor);
        }

        @Override
        public ChatSettings getChatSettings() {
            // Each direct getter bypasses the provider graph, calls ChatDependencies afresh and
            // passes the result through Checks.checkProvided before the cast.
            return (ChatSettings) Checks.checkProvided(module.getChatSettings());
        }

        @Override
        public ChatRemoteSource getChatRemoteSource() {
            return (ChatRemoteSource) Checks.checkProvided(module.getChatRemoteSource());
        }

        @Override
        public Context getContext() {
            return (Context) Checks.checkProvided(module.getContext());
        }

        @Override
        public Gson getGson() {
            return (Gson) Checks.checkProvided(module.getGson());
        }

        @Override
        public ChatStorage getChatStorage() {
            return (ChatStorage) Checks.checkProvided(module.getChatStorage());
        }

        @Override
        public IEltebexChat getChatInteractor() {
            // The only getter backed by the wired graph; it returns whatever interactorProvider
            // yields from the providers assigned in initialize.
            return (IEltebexChat) interactorProvider.get();
        }

        @Override
        public ChatDatabase getChatDatabase() {
            return (ChatDatabase) Checks.checkProvided(module.getChatDatabase());
        }

        @Override
        public EltebexChatConfiguration getConfiguration() {
            return (EltebexChatConfiguration) Checks.checkProvided(module.getConfiguration());
        }

        @Override
        public ChatLocalSource getChatLocalSource() {
            return (ChatLocalSource) Checks.checkProvided(module.getChatLocalSource());
        }

        /**
         * The leaf providers below share one shape: they keep the dependencies object and re-read
         * one getter from it on every get, holding no value of their own.
         */
        public static final class ChatLocalSourceProvider
                implements Provider {

            public final ChatDependencies chatDependencies;

            @Override
            public ChatLocalSource get() {
                return (ChatLocalSource) Checks.checkProvided(chatDependencies.getChatLocalSource());
            }

            public ChatLocalSourceProvider(ChatDependencies chatdependencies) {
                chatDependencies = chatdependencies;
            }
        }

        public static final class ChatStorageProvider
                implements Provider {

            public final ChatDependencies chatDependencies;

            @Override
            public ChatStorage get() {
                return (ChatStorage) Checks.checkProvided(chatDependencies.getChatStorage());
            }

            public ChatStorageProvider(ChatDependencies chatdependencies) {
                chatDependencies = chatdependencies;
            }
        }

        public static final class ChatDatabaseProvider
                implements Provider {

            public final ChatDependencies chatDependencies;

            @Override
            public ChatDatabase get() {
                return (ChatDatabase) Checks.checkProvided(chatDependencies.getChatDatabase());
            }

            public ChatDatabaseProvider(ChatDependencies chatdependencies) {
                chatDependencies = chatdependencies;
            }
        }

        public static final class GsonProvider
                implements Provider {

            public final ChatDependencies chatDependencies;

            @Override
            public Gson get() {
                return (Gson) Checks.checkProvided(chatDependencies.getGson());
            }

            public GsonProvider(ChatDependencies chatdependencies) {
                chatDependencies = chatdependencies;
            }
        }

        public static final class ContextProvider
                implements Provider {

            public final ChatDependencies chatDependencies;

            @Override
            public Context get() {
                return (Context) Checks.checkProvided(chatDependencies.getContext());
            }

            public ContextProvider(ChatDependencies chatdependencies) {
                chatDependencies = chatdependencies;
            }
        }

        public static final class ChatSettingsProvider
                implements Provider {

            public final ChatDependencies chatDependencies;

            @Override
            public ChatSettings get() {
                return (ChatSettings) Checks.checkProvided(chatDependencies.getChatSettings());
            }

            public ChatSettingsProvider(ChatDependencies chatdependencies) {
                chatDependencies = chatdependencies;
            }
        }

        public static final class ChatRemoteSourceProvider
                implements Provider {

            public final ChatDependencies chatDependencies;

            @Override
            public ChatRemoteSource get() {
                return (ChatRemoteSource) Checks.checkProvided(chatDependencies.getChatRemoteSource());
            }

            public ChatRemoteSourceProvider(ChatDependencies chatdependencies) {
                chatDependencies = chatdependencies;
            }
        }

        public static final class ConfigurationProvider
                implements Provider {

            public final ChatDependencies chatDependencies;

            @Override
            public EltebexChatConfiguration get() {
                return (EltebexChatConfiguration) Checks.checkProvided(chatDependencies.getConfiguration());
            }

            public ConfigurationProvider(ChatDependencies chatdependencies) {
                chatDependencies = chatdependencies;
            }
        }

        /**
         * Stores the dependencies for the direct getters, then wires the provider graph once.
         */
        public ComponentImpl(NetworkModule networkmodule, ChatDependencies chatdependencies, ChatParams chatparams) {
            module = chatdependencies;
            initialize(networkmodule, chatdependencies, chatparams);
        }
    }


    /**
     * Returns a new, stateless factory on each call.
     */
    public static ChatComponent.ChatComponentFactory factory() {
        return new ComponentFactory();
    }
}
