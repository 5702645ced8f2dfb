/*
 * Sets the accountManager field on a FieldServiceApplication. injectMembers pulls one instance
 * from the Provider given at construction and hands it to the static injectAccountManager. That
 * static method writes the package-private field directly, which is why this class sits in the
 * same package.
 */
package co.com.dordavel.aflsnew.onsite_981;

import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FieldServiceApplication_MembersInjector
    implements MembersInjector<FieldServiceApplication> {
  private final Provider<FieldServiceAccountManager> accountManagerProvider;

  public FieldServiceApplication_MembersInjector(
      Provider<FieldServiceAccountManager> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  public static MembersInjector<FieldServiceApplication> create(
      Provider<FieldServiceAccountManager> accountManagerProvider) {
    return new FieldServiceApplication_MembersInjector(accountManagerProvider);
  }

  @Override
  public void injectMembers(FieldServiceApplication instance) {
    // Calls the provider on each injection, so any scoping comes from the Provider passed in.
    injectAccountManager(instance, accountManagerProvider.get());
  }

  public static void injectAccountManager(FieldServiceApplication instance,
      FieldServiceAccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
