/*
 * Adapts AccountsProvider.provideAccountManager to a Provider: each get first pulls an
 * AccountManager from the supplied provider, then asks the module to wrap it. The static helper
 * turns a null result into a NullPointerException with a fixed message. The factory keeps no cache
 * itself; DaggerApplicationComponent wraps it in DoubleCheck to get a single instance.
 */
package co.com.dordavel.aflsnew.onsite_981.module.library;

import android.accounts.AccountManager;

import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccountsProvider_ProvideAccountManagerFactory implements Factory<FieldServiceAccountManager> {
  private final AccountsProvider module;

  private final Provider<AccountManager> androidAccountManagerProvider;

  public AccountsProvider_ProvideAccountManagerFactory(AccountsProvider module,
      Provider<AccountManager> androidAccountManagerProvider) {
    this.module = module;
    this.androidAccountManagerProvider = androidAccountManagerProvider;
  }

  @Override
  public FieldServiceAccountManager get() {
    // The dependency is resolved on every call, before the module method runs.
    return provideAccountManager(module, androidAccountManagerProvider.get());
  }

  public static AccountsProvider_ProvideAccountManagerFactory create(AccountsProvider module,
      Provider<AccountManager> androidAccountManagerProvider) {
    return new AccountsProvider_ProvideAccountManagerFactory(module, androidAccountManagerProvider);
  }

  public static FieldServiceAccountManager provideAccountManager(AccountsProvider instance,
      AccountManager androidAccountManager) {
    return Preconditions.checkNotNull(instance.provideAccountManager(androidAccountManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
