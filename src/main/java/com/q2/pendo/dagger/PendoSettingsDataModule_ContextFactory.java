/*
 * Dagger factory that yields the Context returned by the module's context() method and throws if
 * that value is null. get() and the static context() share that path, and create() only wraps a
 * module.
 */
package com.q2.pendo.dagger;

import android.content.Context;

public final class PendoSettingsDataModule_ContextFactory implements dagger.internal.Factory<Context> {
  private final PendoSettingsDataModule module;

  public PendoSettingsDataModule_ContextFactory(PendoSettingsDataModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return context(module);
  }

  public static Context context(PendoSettingsDataModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.context());
  }

  public static PendoSettingsDataModule_ContextFactory create(PendoSettingsDataModule module) {
    return new PendoSettingsDataModule_ContextFactory(module);
  }
}
