/*
 * Builds PreparationInteractor objects from three stored providers, resolving them only when get
 * is called and passing the values on through newInstance.
 */
package ru.eltebex.chat_sdk.domain;

import app.core.ChatRemoteSource;
import app.core.ChatSettings;
import app.core.Provider;
import app.core.Provider3;

import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration;

public final class PreparationInteractor_Factory implements Provider3<PreparationInteractor> {
  private final Provider<EltebexChatConfiguration> initConfigurationProvider;

  private final Provider<ChatSettings> apiRepositoryProvider;

  private final Provider<ChatRemoteSource> userInfoRepositoryProvider;

  /**
   * Parameter order here is configuration, ChatSettings, ChatRemoteSource, matching create and
   * newInstance.
   */
  public PreparationInteractor_Factory(Provider<EltebexChatConfiguration> initConfigurationProvider,
      Provider<ChatSettings> apiRepositoryProvider,
      Provider<ChatRemoteSource> userInfoRepositoryProvider) {
    this.initConfigurationProvider = initConfigurationProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  @Override
  public PreparationInteractor get() {
    // Unlike ChatInteractor_Factory, ChatSettings comes before ChatRemoteSource here. The order
    // must match the PreparationInteractor constructor, and because the two types differ, a swap
    // fails to compile rather than binding the wrong value.
    return newInstance(initConfigurationProvider.get(), apiRepositoryProvider.get(), userInfoRepositoryProvider.get());
  }

  public static PreparationInteractor_Factory create(
      Provider<EltebexChatConfiguration> initConfigurationProvider,
      Provider<ChatSettings> apiRepositoryProvider,
      Provider<ChatRemoteSource> userInfoRepositoryProvider) {
    return new PreparationInteractor_Factory(initConfigurationProvider, apiRepositoryProvider, userInfoRepositoryProvider);
  }

  public static PreparationInteractor newInstance(EltebexChatConfiguration initConfiguration,
      ChatSettings apiRepository, ChatRemoteSource userInfoRepository) {
    // Each call creates a new PreparationInteractor, so get never reuses an instance.
    return new PreparationInteractor(initConfiguration, apiRepository, userInfoRepository);
  }
}
