/*
 * Implements ApplicationComponent by chaining two cached providers: ContextProvider supplies the
 * platform AccountManager, AccountsProvider wraps it into a FieldServiceAccountManager, and inject
 * hands that instance to FieldServiceApplication. A Builder collects the two modules before
 * construction; ContextProvider is required and AccountsProvider defaults to a new instance. Each
 * provider is wrapped in DoubleCheck, so the first get creates the object and later calls,
 * including later inject calls, return the same one.
 */
package co.com.dordavel.aflsnew.onsite_981.module;

import android.accounts.AccountManager;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication_MembersInjector;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.module.library.AccountsProvider;
import co.com.dordavel.aflsnew.onsite_981.module.library.AccountsProvider_ProvideAccountManagerFactory;
import co.com.dordavel.aflsnew.onsite_981.module.library.ContextProvider;
import co.com.dordavel.aflsnew.onsite_981.module.library.ContextProvider_ProvideAccountManagerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<AccountManager> accountManagerProvider;

  private Provider<FieldServiceAccountManager> fieldServiceAccountManagerProvider;

  private DaggerApplicationComponent(AccountsProvider accountsProviderParam,
      ContextProvider contextProviderParam) {
    initialize(accountsProviderParam, contextProviderParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AccountsProvider accountsProviderParam,
      final ContextProvider contextProviderParam) {
    // The inner assignment runs while the arguments are evaluated, so accountManagerProvider is
    // set before the outer factory captures it; both layers are DoubleCheck-wrapped, so each
    // object is built at most once per component.
    this.fieldServiceAccountManagerProvider =
        DoubleCheck.provider(AccountsProvider_ProvideAccountManagerFactory.create(
            accountsProviderParam, accountManagerProvider = DoubleCheck.provider(ContextProvider_ProvideAccountManagerFactory.create(contextProviderParam))));
  }

  @Override
  public void inject(FieldServiceApplication applicationContext) {
    injectFieldServiceApplication(applicationContext);
  }

  private FieldServiceApplication injectFieldServiceApplication(
      FieldServiceApplication instance) {
    // The first call here triggers creation of both the AccountManager and its wrapper; later
    // calls reuse them.
    FieldServiceApplication_MembersInjector.injectAccountManager(instance, fieldServiceAccountManagerProvider.get());
    return instance;
  }

  public static final class Builder {
    private AccountsProvider accountsProviderParam;

    private ContextProvider contextProviderParam;

    private Builder() {
    }

    public Builder accountsProvider(AccountsProvider accountsProvider) {
      this.accountsProviderParam = Preconditions.checkNotNull(accountsProvider);
      return this;
    }

    public Builder contextProvider(ContextProvider contextProvider) {
      this.contextProviderParam = Preconditions.checkNotNull(contextProvider);
      return this;
    }

    /**
     * Setters may be called in any order and reject null with NullPointerException; a missing
     * AccountsProvider is defaulted, a missing ContextProvider throws IllegalStateException naming
     * that class.
     */
    public ApplicationComponent build() {
      if (accountsProviderParam == null) {
        this.accountsProviderParam = new AccountsProvider();
      }
      if (contextProviderParam == null) {
        throw new IllegalStateException(ContextProvider.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(accountsProviderParam, contextProviderParam);
    }
  }
}
