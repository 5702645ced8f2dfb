/*
 * Adapts ContextProvider.provideAccountManager to a Provider; each get calls the module anew, so
 * caching comes only from the DoubleCheck wrapper DaggerApplicationComponent puts around it.
 */
package co.com.dordavel.aflsnew.onsite_981.module.library;

import android.accounts.AccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider_ProvideAccountManagerFactory implements Factory<AccountManager> {
  private final ContextProvider module;

  public ContextProvider_ProvideAccountManagerFactory(ContextProvider module) {
    this.module = module;
  }

  @Override
  public AccountManager get() {
    return provideAccountManager(module);
  }

  public static ContextProvider_ProvideAccountManagerFactory create(ContextProvider module) {
    return new ContextProvider_ProvideAccountManagerFactory(module);
  }

  public static AccountManager provideAccountManager(ContextProvider instance) {
    // A null AccountManager from the module becomes a NullPointerException with this message
    // rather than a null binding.
    return Preconditions.checkNotNull(instance.provideAccountManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
