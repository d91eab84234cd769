/*
 * Dagger factory that builds a PendoSettingsData by passing the Context from its provider into the
 * module's pendoSettingsData method, and throws when that method returns null. Each get() fetches
 * a Context from the provider and calls the module again, so this factory caches nothing; create()
 * only pairs a module with a provider.
 */
package com.q2.pendo.dagger;

import android.content.Context;

import com.q2.pendo.PendoSettingsData;

public final class PendoSettingsDataModule_PendoSettingsDataFactory implements dagger.internal.Factory<PendoSettingsData> {
  private final PendoSettingsDataModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public PendoSettingsDataModule_PendoSettingsDataFactory(PendoSettingsDataModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PendoSettingsData get() {
    return pendoSettingsData(module, contextProvider.get());
  }

  public static PendoSettingsDataModule_PendoSettingsDataFactory create(
      PendoSettingsDataModule module, javax.inject.Provider<Context> contextProvider) {
    return new PendoSettingsDataModule_PendoSettingsDataFactory(module, contextProvider);
  }

  public static PendoSettingsData pendoSettingsData(PendoSettingsDataModule instance,
      Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.pendoSettingsData(context));
  }
}
