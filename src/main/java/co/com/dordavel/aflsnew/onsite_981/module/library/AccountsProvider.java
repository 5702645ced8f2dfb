/*
 * Binds FieldServiceAccountManager to an AndroidAccountManager wrapping the platform
 * AccountManager that the graph supplies; the singleton scope means a component builds it once.
 */
package co.com.dordavel.aflsnew.onsite_981.module.library;

import android.accounts.AccountManager;

import co.com.dordavel.aflsnew.onsite_981.account.AndroidAccountManager;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AccountsProvider {

    @Singleton
    @Provides
    public FieldServiceAccountManager provideAccountManager(AccountManager androidAccountManager) {
        return new AndroidAccountManager(androidAccountManager);
    }
}
