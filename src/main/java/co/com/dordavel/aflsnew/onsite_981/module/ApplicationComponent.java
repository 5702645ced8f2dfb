/*
 * Declares the singleton-scoped object graph built from AccountsProvider and ContextProvider,
 * whose single entry point fills FieldServiceApplication's injected members.
 */
package co.com.dordavel.aflsnew.onsite_981.module;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.module.library.AccountsProvider;
import co.com.dordavel.aflsnew.onsite_981.module.library.ContextProvider;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AccountsProvider.class, ContextProvider.class})
public interface ApplicationComponent {

    void inject(FieldServiceApplication applicationContext);

}
