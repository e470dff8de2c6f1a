/*
 * Holds a context and two dependency providers. Each create call builds a StorageConfig for the
 * given account from them, passing the primary provider before the secondary one.
 */
package app.core;

import android.content.Context;

public class ProviderFactory {
  public final Context context;
  public final DependencyProvider primaryProvider;
  public final DependencyProvider secondaryProvider;

  public ProviderFactory(Context context, DependencyProvider libraryName1, DependencyProvider libraryName2) {
    this.context = context;
    this.primaryProvider = libraryName1;
    this.secondaryProvider = libraryName2;
  }

  public StorageConfig create(String account) {
    return StorageConfig.create(this.context, this.primaryProvider, this.secondaryProvider, account);
  }
}
