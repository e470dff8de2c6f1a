/*
 * Builds ChatInteractor instances from six providers stored at construction. get pulls one value
 * from each provider and hands them to newInstance, which calls the ChatInteractor constructor
 * directly. create and the public constructor are equivalent ways to make the factory, and
 * newInstance can be used without any providers. Because newInstance creates a new object on every
 * call, each get returns a separate ChatInteractor.
 */
package ru.eltebex.chat_sdk.domain;

import app.core.ChatRemoteSource;
import app.core.ChatSettings;
import app.core.Provider;
import app.core.Provider3;
import app.core.EltebexRepository;

import app.core.FormRepository;
import app.core.ThumbnailRepository;

import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration;

public final class ChatInteractor_Factory implements Provider3<ChatInteractor> {
  /**
   * Field names do not follow their types: userInfoRepositoryProvider supplies a ChatRemoteSource,
   * apiRepositoryProvider a ChatSettings and cachedMessagesRepositoryProvider an
   * EltebexRepository.
   */
  private final Provider<EltebexChatConfiguration> initConfigurationProvider;

  private final Provider<ChatRemoteSource> userInfoRepositoryProvider;

  private final Provider<ChatSettings> apiRepositoryProvider;

  private final Provider<EltebexRepository> cachedMessagesRepositoryProvider;

  private final Provider<FormRepository> formRepositoryProvider;

  private final Provider<ThumbnailRepository> thumbnailRepositoryProvider;

  public ChatInteractor_Factory(Provider<EltebexChatConfiguration> initConfigurationProvider,
      Provider<ChatRemoteSource> userInfoRepositoryProvider,
      Provider<ChatSettings> apiRepositoryProvider,
      Provider<EltebexRepository> cachedMessagesRepositoryProvider,
      Provider<FormRepository> formRepositoryProvider,
      Provider<ThumbnailRepository> thumbnailRepositoryProvider) {
    // Providers are only stored here, not called, so no dependency is resolved until get runs.
    this.initConfigurationProvider = initConfigurationProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
    this.cachedMessagesRepositoryProvider = cachedMessagesRepositoryProvider;
    this.formRepositoryProvider = formRepositoryProvider;
    this.thumbnailRepositoryProvider = thumbnailRepositoryProvider;
  }

  @Override
  public ChatInteractor get() {
    // Arguments are positional and must follow the ChatInteractor constructor order:
    // configuration, ChatRemoteSource, ChatSettings, EltebexRepository, FormRepository,
    // ThumbnailRepository.
    return newInstance(initConfigurationProvider.get(), userInfoRepositoryProvider.get(), apiRepositoryProvider.get(), cachedMessagesRepositoryProvider.get(), formRepositoryProvider.get(), thumbnailRepositoryProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same six providers in the same order.
   */
  public static ChatInteractor_Factory create(
      Provider<EltebexChatConfiguration> initConfigurationProvider,
      Provider<ChatRemoteSource> userInfoRepositoryProvider,
      Provider<ChatSettings> apiRepositoryProvider,
      Provider<EltebexRepository> cachedMessagesRepositoryProvider,
      Provider<FormRepository> formRepositoryProvider,
      Provider<ThumbnailRepository> thumbnailRepositoryProvider) {
    return new ChatInteractor_Factory(initConfigurationProvider, userInfoRepositoryProvider, apiRepositoryProvider, cachedMessagesRepositoryProvider, formRepositoryProvider, thumbnailRepositoryProvider);
  }

  /**
   * Arguments go straight to the ChatInteractor constructor with no checks, so null values are
   * passed on as given.
   */
  public static ChatInteractor newInstance(EltebexChatConfiguration initConfiguration,
      ChatRemoteSource userInfoRepository, ChatSettings apiRepository,
      EltebexRepository cachedMessagesRepository, FormRepository formRepository,
      ThumbnailRepository thumbnailRepository) {
    return new ChatInteractor(initConfiguration, userInfoRepository, apiRepository, cachedMessagesRepository, formRepository, thumbnailRepository);
  }
}
