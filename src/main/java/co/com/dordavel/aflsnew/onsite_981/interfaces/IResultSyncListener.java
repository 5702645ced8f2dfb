package co.com.dordavel.aflsnew.onsite_981.interfaces;

/**
 * Reports one combined outcome after syncing every entity.
 */
public interface IResultSyncListener {

    /**
     * Resultado de la sincronizacion en todas las entidades.
     *
     * @param isError   indica si la sincronizacion fallo.
     * @param msnErrors resultado de la sincronizacion si hubo problemas.
     */
    void setResult(boolean isError, String msnErrors);
}
