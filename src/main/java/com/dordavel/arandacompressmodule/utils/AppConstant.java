package com.dordavel.arandacompressmodule.utils;

/**
 * Archivo de constantes.
 */
public class AppConstant {

    /**
     * Id de permiso de audio.
     */
    public static final int MY_PERMISSIONS_REQUEST_AUDIO = 100;

    /**
     * Id de permiso de camara.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 200;

    /**
     * Id de permiso de video.
     */
    public static final int MY_PERMISSIONS_REQUEST_VIDEO = 300;

    /**
     * Id de permiso de write SD.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_SD = 400;

    /**
     * Id para un tipo de archivo video.
     */
    public static final int IS_VIDEO = 0;

    /**
     * Id para un tipo de archivo audio.
     */
    public static final int IS_AUDIO = 1;

    /**
     * Id para un tipo de archivo imagen.
     */
    public static final int IS_IMAGE = 2;

    /**
     * Id para una capaccion desde la camara foto.
     */
    public static final int ACTION_REQUEST_CAMERA_PHOTO = 102;

    /**
     * Id para una capaccion desde la camara video.
     */
    public static final int ACTION_REQUEST_CAMERA_VIDEO = 103;

    /**
     * Id para la calidad alta.
     */
    public static final int CALIDAD_ALTA = 0;
    /**
     * Id para la calidad media.
     */
    public static final int CALIDAD_MEDIA = 1;
    /**
     * Id para la calidad baja.
     */
    public static final int CALIDAD_BAJA = 2;


}
