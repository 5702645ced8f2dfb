/*
 * Base for sync jobs. run builds a change window from the last execution time to now and passes
 * it, with the force flag, to the subclass's execute. The last execution time and firstSync are
 * static, so every subclass instance shares them.
 */
package co.com.dordavel.aflsnew.onsite_981.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;

import java.util.Date;

public abstract class Synchronizator {

  protected static Date lastExcecuted;
  protected static boolean firstSync;
  private final Account account;
  private final ContentProviderClient provider;
  private final String authToken;

  protected Synchronizator(Account account, ContentProviderClient provider, String authToken) {
    this.account = account;
    this.provider = provider;
    this.authToken = authToken;
  }

  public Account getAccount() {
    return account;
  }

  public void run(boolean isForce) {
      Date lastSync = getLastExcecuted();
      Date dateTo = new Date();
      execute(lastSync, dateTo, isForce);
  }

  /**
   * On the first call the time is set to now and firstSync is raised, so the first window runs
   * from now to now.
   */
  public Date getLastExcecuted() {
    /* Si es la primera sincronizacion, al iniciar el servicio. tendran en cuenta la fecha actual
     * como referencia para la siguiente sincronizacion */
      if (lastExcecuted == null) {
        lastExcecuted = new Date(System.currentTimeMillis());
        firstSync = true;
    }
    return lastExcecuted;
  }

  protected abstract void execute(Date dateSinceChanges, Date dateUntilChanges, boolean isForce);
}
