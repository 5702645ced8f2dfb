/*
 * Catalogue of log entries: each constant pairs a numeric id with the text of a method signature,
 * a component name and a message template, and callers read these through the getters when writing
 * to the log. Templates containing %s expect the logging side to supply one argument per
 * placeholder, in order. Ids are grouped by hundreds per component (100 for the location filter,
 * 200s for the monitor service, 300s for the location module, 400s for activity recognition), but
 * declaration order does not follow them, so ordinal() and getId() differ.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

/**
 * Class to management messages and errors in the application log
 *
 */
public enum Message {
    /**
     * Códigos usados para LocationFilter
     */

    LOCATION_FILTER_BAD_LOCATION(100, "filterLocation(Location location)", "LocationFilter",
            "no se permite posición por filtro de distancias: %s mínima: %s last accuracy: %s new accuracy: %s"),

    /**
     * Códigos usados para LocationModule
     */
    LOCATION_MODULE_NEW_UPDATED_LOC(300, "onLocationUpdated(Location location)", "LocationModule", "Location entregada por módulo %s vía %s"),
    /**
     * Takes two arguments: the maximum accepted accuracy first, then the accuracy of the rejected
     * location.
     */
    LOCATION_MODULE_REJECTED_BY_ACCURACY(301, "onLocationUpdated(Location location)", "LocationModule", "Localización rechazada por filtro de accuracy. Max %s, in location arrived %s"),
    LOCATION_MODULE_FAILED(302, "onLocationFailed(String reason)", "LocationModule", "fallo al obtener localización %s"),
    LOCATION_MODULE_STARTED(303, "onLocationStarted()", "LocationModule", "Conectado al módulo de localizaciones"),
    LOCATION_MODULE_STOPPED(304, "onLocationStopped()", "LocationModule", "Desconectado del módulo de localizaciones"),
    LOCATION_MODULE_GPS_ENABLED(305, "onGpsEnabled()", "LocationModule", "Sistema GPS encendido"),
    LOCATION_MODULE_GPS_DISABLED(306, "onGpsDisabled", "LocationModule", "Sistema GPS apagado"),
    LOCATION_GOOD_LOCATION(307, "onGoodLocation(Location location)", "LocationModule", "Buena localizacion: %s"),

    /**
     * Códigos usados para Activity Recognition
     */
    ACTIVITY_RECOGNITION_ARRIVED(400, "onActivityRecognitionEvent(ActivityRecognitionEvent event)", "ActivityRecognitionController", "Activity Arrived %s"),
    /**
     * Eight placeholders filled in the order written: minimum activity time, seconds since the
     * last recognition, stack size, filtered activity, type, confidence, interval and the
     * controller; code 402 below uses the same order.
     */
    ACTIVITY_RECOGNITION_HIGHER_AVERAGE(401, "analyzeActivity(DetectedActivity activity)", "ActivityRecognitionController", "Supera el promedio de espera entre actividades: timeMinActivity: %s secondsBetweenLastActivityRecognition: %s mActivityStack.size() %s activityFiltered %s activityType %s confidence: %s activityInterval: %s mActivityRecognitionController: %s"),
    ACTIVITY_RECOGNITION_LESS_AVERAGE(402, "analyzeActivity(DetectedActivity activity)", "ActivityRecognitionController", "menor que el promedio: timeMinActivity: %s secondsBetweenLastActivityRecognition: %s mActivityStack.size() %s activityFiltered %s activityType %s confidence: %s activityInterval: %s mActivityRecognitionController: %s"),
    ACTIVITY_RECOGNITION_PLAY_SERVICE_FAILED(403, "onPlayServiceConnectionRecognitionActivityFailedEvent(PlayServicesFailedEvent event)", "ActivityRecognitionController", "Error connecting to Play Services"),
    /**
     * Numbering skips 404 here; that id belongs to ACTIVITY_RECOGNITION_PLAY_SERVICE at the end of
     * the enum, so ids stay unique.
     */
    ACTIVITY_RECOGNITION_CLIENT_FAILED(405, "onConnectedRecognitionActivityClientFailedEvent(ConnectionFailedEvent connectionClientFailedEvent)", "ActivityRecognitionController", "Error connecting to ActivityRecognition Client"),
    ACTIVITY_RECOGNITION_DISCONNECT(406, "onDisconnectRecognitionActivityFromClientEvent(DisconnectEvent disconnectLocationClientEvent)", "ActivityRecognitionController", "Disconnect to ActivityRecognition Client"),
    ACTIVITY_RECOGNITION_CONNECT(407, "onConnectRecognitionActivityFromClientEvent(ConnectionSuccessEvent connectionSuccessEvent)", "ActivityRecognitionController", "Success connecting to ActivityRecognition Client"),
    /**
     * Its class name is a library package rather than an app class, and its 453 code stands
     * outside the hundreds grouping.
     */
    ERROR_SENTRY_SEND_LOG(453, "sendRequestToSentry()", "com.joshdholtz.sentry", "Error Send Sentry Log - Bad data reconstructing"),

    // MonitorService codes
    CREATE_MONITOR_SERVICE(201, "onCreate()", "MonitorService", "Servicio creado"),
    /**
     * Id 200 is declared after 201, another case where declaration order and id diverge.
     */
    BIND_MONITOR_SERVICE(200, "onBind()", "MonitorService", "solicitud de conexión al servicio"),
    DESTROY_MONITOR_SERVICE(202, "onDestroy()", "MonitorService", "Servicio destruido"),
    START_COMMAND_MONITOR_SERVICE(203, "onStartCommand(Intent intent, int flags, int startId)", "MonitorService", "Service onStartCommand"),
    RESTART_ACTIVITY_RECOGNITION(204, "restartActivityRecognition()", "MonitorService", "Force Mode - restart Activity Recognition"),
    INIT_FORCE_MODE(205, "initRecognitionForceMode()", "MonitorService", "Force Mode - init Force Mode!"),
    STOP_FORCE_MODE(206, "stopRecognitionForceMode()", "MonitorService", "Force Mode - stop Force Mode!"),
    /**
     * Despite the activity recognition prefix, this entry names the location controller and
     * method; its template has no placeholders and carries leading and trailing spaces.
     */
    ACTIVITY_RECOGNITION_PLAY_SERVICE(404, "getLocationRequest()", "PlayServicesLocationController", " obteniendo posición ");

    /**
     * No two constants share a number, so the id alone identifies an entry.
     */
    private final int id;
    private final String methodName;
    private final String className;
    private String message;

    Message(int id, String methodName, String className, String message) {
        this.id = id;
        this.methodName = methodName;
        this.className = className;
        this.message = message;
    }


    /**
     * @return An unique identifier.
     */
    public int getId() {
        return id;
    }

    /**
     * @return The method name.
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * @return The class name.
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return The proper message that explains the logged data.
     */
    public String getMessage() {
        return message;
    }
}
