/*
 * Mutable value object pairing a success flag with the name of the service that produced it, so
 * one object can report both the outcome of a server exchange and where it came from.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

/**
 * Class to indicate the result of a transaction with the server
 */
public class ResultBusProviderLayer {

    private boolean result;
    private String fromService;

    public ResultBusProviderLayer(boolean result, String fromService) {
        this.result = result;
        this.fromService = fromService;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getFromService() {
        return fromService;
    }

    public void setFromService(String fromService) {
        this.fromService = fromService;
    }
}
