package app.core;

/**
 * Holds one Config created at class load and hands out that same instance.
 */
public abstract class SharedConfig {
  public static final Config defaultConfig = ConfigFactory.create();

  public static final Config getDefaultConfig() {
    return defaultConfig;
  }
}
