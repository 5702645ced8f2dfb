/*
 * Holds the application Context and exposes it, plus the platform AccountManager obtained from it,
 * as graph bindings; the AccountManager binding is singleton-scoped.
 */
package co.com.dordavel.aflsnew.onsite_981.module.library;

import android.accounts.AccountManager;
import android.content.Context;

import co.com.dordavel.aflsnew.onsite_981.qualifier.ApplicationContext;

import dagger.Module;
import dagger.Provides;

import java.util.Objects;

import javax.inject.Singleton;

@Module
public class ContextProvider {

    private final Context mApplicationContext;

    public ContextProvider(Context applicationContext) {
        // Fails fast with NullPointerException at construction, so both provider methods can use
        // the field without checks.
        mApplicationContext = Objects.requireNonNull(applicationContext, "context cannot be null");
    }

    @Provides
    @ApplicationContext
    public Context provideApplicationContext() {
        return mApplicationContext;
    }

    @Singleton
    @Provides
    public AccountManager provideAccountManager() {
        return AccountManager.get(mApplicationContext);
    }

}
