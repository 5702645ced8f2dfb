/*
 * Callback that receives either the failure exception or the successful response object.
 */
package co.com.dordavel.aflsnew.onsite_981.interfaces;

public interface IHandleResponse {

    void ResponseError(Exception error);

    void ResponseSuccess(Object response);
}
