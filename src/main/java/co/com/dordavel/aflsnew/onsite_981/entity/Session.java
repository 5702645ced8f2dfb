package co.com.dordavel.aflsnew.onsite_981.entity;

/**
 * Last login session (AFLS_SESSION): server url, user name and the authentication provider chosen
 * at login.
 */
public class Session {

    private String url;
    private String username;
    private String provider;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
