package co.com.dordavel.aflsnew.onsite_981.qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Defines an {@link javax.inject.Qualifier} for a {@link android.content.Context} that is valid for the lifetime of the application.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext {
}
