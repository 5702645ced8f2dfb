package co.com.dordavel.aflsnew.onsite_981.webservice;

import android.os.Environment;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.constant.UserDataEnum;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Clase para generar las diferentes urls del web service
 */
public class UriMapper {

    private String version = null;
    private String format = null;
    private String server;

    /**
     * Método constructor de la clase
     *
     * @param server dirección del servidor
     */
    public UriMapper(String server) {
        Log.d("ServerUri", String.valueOf(server));
        this.version = FieldServiceApplication.getContext().getString(R.string.api_version);
        this.format = FieldServiceApplication.getContext().getString(R.string.api_format);
        this.server = server;
    }

    /**
     * Método constructor de la clase
     */
    public UriMapper() {
        // Uses the server URL stored for the specialist.
        this(DataUsers.getInstance().getSpecialist(UserDataEnum.URL));
    }

    /**
     * Método para obtener la URI de un service
     *
     * @param service Nombre del servicio
     * @return Retorna la URI del parámetro service.
     */
    public URI getUriWithVersionFor(String service) {
        URI serverUri = null;

        try {
            if (server != null && server.length() > 0) {
                serverUri = new URI(server);
            }

            if (serverUri != null && (service != null && service.length() > 0)) {
                // Resolved as a relative path, so a server URI ending in "/" keeps its last path
                // segment, while one without it has that segment replaced by the version.
                serverUri = serverUri.resolve(String.format("%s/%s", version, service));
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return serverUri;
    }

    /**
     * Método para obtener la URI de un archivo
     *
     * @param fileName nombre del archivo
     * @param type tipo del archivo
     * @return Retorna la URI del parámetro filename.
     */
    public URI getUriForFile(String fileName, String type) {

        URI serverUri = null;

        try {

            String pathFile = "";

            // Type comparisons ignore case.
            if (type.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.image_type))) {
                pathFile = pathFile + FieldServiceApplication.getAppContext().getString(R.string.image_folder_path);
            }

            if (type.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.video_type))) {
                pathFile = pathFile + FieldServiceApplication.getAppContext().getString(R.string.video_folder_path);
            }

            if (type.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.audio_type))) {
                pathFile = pathFile + FieldServiceApplication.getAppContext().getString(R.string.audio_folder_path);
            }
            if (type.equalsIgnoreCase(FieldServiceApplication.getAppContext().getString(R.string.document_type))) {
                pathFile = pathFile + FieldServiceApplication.getAppContext().getString(R.string.documents_folder_path);
            }

            //Obtener el directorio de descargas propio de la aplicacion
            File fRoot = FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            //Obtener la ruta del archivo dentro de ese directorio
            File file = new File(fRoot, FieldServiceApplication.getAppContext().getString(R.string.app_folder_path) + pathFile + fileName);

            serverUri = file.toURI();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return serverUri;
    }

}
