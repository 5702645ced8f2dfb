/*
 * Contract for obtaining an access token for an Account and for setting the authorization server
 * URL.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.security;

import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;

public interface IAuthorization {

    String authorize (Account account) throws  ServerException;
    void setServerUrl (String url);

}
