/*
 * Fixed catalogue of log messages: each constant pairs a numeric id with the method and class text
 * shown in the entry and a String.format template that DispatchLog fills. Class names come from
 * getSimpleName where a class is referenced, or from literal strings otherwise, and are resolved
 * when the enum initializes.
 */
package co.com.dordavel.aflsnew.onsite_981.log;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.FieldSync;
import co.com.dordavel.aflsnew.onsite_981.entity.Availability;
import co.com.dordavel.aflsnew.onsite_981.location.receiver.ServiceStarterReceiver;
import co.com.dordavel.aflsnew.onsite_981.receiver.StatusServicesWorker;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;

/**
 * Enum type Constant messages.
 */
public enum MessageLogger {

    /**
     * Arguments must match the placeholders: four here and for NO_SYNC, seven for GENERAL_STATUS
     * and SYNC_LAST_STATE, six for SAVE_LOCATION, none for BOOT_PHONE_RECEIVER; a shortfall is
     * caught in DispatchLog and logged as an error instead.
     */
    SCHEDULE_DAYS(508, "convertFrom(JSONObject json)", Availability.class.getSimpleName(), "End Day: %s End hour: %s First Day: %s First  hour: %s"),

    BOOT_PHONE_RECEIVER(600, "onReceive(Context context, Intent intent)", ServiceStarterReceiver.class.getSimpleName(), "encendido dispositivo"),
    LOG_IN_APP (610, "Accounts()", "AuthenticateAsyncTask", "LogIn App username: %s"),
    LOG_FAIL_APP (611, "onReceive(Context context, Intent intent)", "AuthenticateAsyncTask", "Login Fail App By Msg: %s"),
    LOG_OUT_APP (612, "onReceive(Context context, Intent intent)", "Logout", "LogOut App By Msg: %s"),
    GENERAL_STATUS(700, "onReceive(Context context, Intent intent)", StatusServicesWorker.class.getSimpleName(), "monitoreo de Servicios: servicio sincronizado: (%s) última actividad reconocida: %s, Fecha última actividad reconocida: %s, Fecha próximo inicio de monitor de actividades: %s, GPS encendido?: %s, Servicio de localizacion arriba: %s, Nivel de batería: %s"),

    SAVE_LOCATION(10, "setGoodLocationToBusinessRule(Location location)", Locations.class.getSimpleName(), " Se guarda ubicación con Latitud: %s , Longitud: %s, providers %s, accuracy %s, Hora GPS: %s  Distancia: %s"),
    /**
     * Here the method and class slots hold descriptive phrases, and %S upper-cases its argument:
     * the call in ServiceStarterReceiver yields ' Desde la clase : LocationService con en el
     * metodo RUNSERVICE()_LANZA_SERVICIO a la hora ' followed by the upper-cased date.
     */
    VERIFIELD_COUNT(100, " Verificando Tiempo de ejecución y recurrencia del sistema en background", " Ejecutando metodo en background", " Desde la clase : %s con en el metodo %S a la hora %S"),
    SYNC_LAST_STATE(800, "execute(Date lastExecuted, Date now, boolean isManualSync)", FieldSync.class.getSimpleName(), "Tiempo desde la última actualización: %s última fecha: %s Ejecutado: %s segundos lastSyncDate: %s Disponiblidad ahora %s frecuencia de sincronizado: %s sincronizado manual: %s"),
    SYNC_NOW(801, "execute(Date lastExecuted, Date now, boolean isManualSync)", FieldSync.class.getSimpleName(), "Performing Sync at %s"),
    NO_SYNC(802, "execute(Date lastExecuted, Date now, boolean isManualSync)", FieldSync.class.getSimpleName(), "No sincroniza, no cumple con condiciones para bajar datos del servidor %s segundos Disponiblidad ahora: %s frecuencia de sincronizado: %s sincronizado manual: %s"),
    ERROR_SYNC(803, "void send(HttpUriRequest req, HttpResponse res, IJSONDeserializer jsonSer)", RetrofitClient.class.getSimpleName(), "Error al sicronizar , Catch: %s"),
    /**
     * The lone semicolon ends the constant list; the trailing comma before it is allowed.
     */
    ;


    /**
     * EventLogger writes this as the entry's id; the ids listed are distinct, but nothing here
     * enforces that.
     */
    private final int id;
    private final String methodName;
    private final String className;

    private String message;

    /**
     * Enum constructor
     *
     * @param id         id message
     * @param methodName method name
     * @param className  class name
     * @param message    message
     */
    MessageLogger(int id, String methodName, String className, String message) {
        this.id = id;
        this.methodName = methodName;
        this.className = className;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getClassName() {
        return className;
    }

    public String getMessage() {
        return message;
    }
}
