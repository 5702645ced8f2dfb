/*
 * Checked exception that carries a message and a cause, thrown for example by
 * WorkOrderTask.convertFrom.
 */
package co.com.dordavel.aflsnew.onsite_981.exception;

public class ServerException extends Exception {
	public ServerException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
