/*
 * Declares an empty Dagger module that contributes no bindings.
 */
package co.com.dordavel.aflsnew.onsite_981.module;

import dagger.Module;

@Module
public class ApplicationModule {
}
