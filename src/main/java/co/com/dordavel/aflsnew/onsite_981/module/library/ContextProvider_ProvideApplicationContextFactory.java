/*
 * Adapts ContextProvider.provideApplicationContext to a Provider returning the Context stored in
 * the module; it keeps no state besides the module reference.
 */
package co.com.dordavel.aflsnew.onsite_981.module.library;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider_ProvideApplicationContextFactory implements Factory<Context> {
  private final ContextProvider module;

  public ContextProvider_ProvideApplicationContextFactory(ContextProvider module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideApplicationContext(module);
  }

  public static ContextProvider_ProvideApplicationContextFactory create(ContextProvider module) {
    return new ContextProvider_ProvideApplicationContextFactory(module);
  }

  public static Context provideApplicationContext(ContextProvider instance) {
    // Throws NullPointerException with this message if the module method returns null.
    return Preconditions.checkNotNull(instance.provideApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
