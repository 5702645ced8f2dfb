package co.com.dordavel.aflsnew.onsite_981.log;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Manages application event logs written to text files, one file per log type.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "unused", "deprecation"})
public class EventLogger extends BaseLogger {

    // One file per log type, all under the logs folder inside the app's external Downloads
    // directory.
    private static final String RECOGNITION_LOG_FILE = "recognition_log.txt";
    private static final String LOCATION_LOG_FILE = "locations_log.txt";
    private static final String INFO_LOG_FILE = "info.txt";
    public static final String ERROR_LOG_FILE = "errors.txt";
    public static final String EVENTS_LOG_FILE = "events_log.txt";

    public static String lastSyncException;
    public static Date lastSyncDate;
    public static Date nextActivityRecognitionStartDate;
    public static Date lastActivityRecognitionUpdate;
    public static String lastActivityRecognitionValue;
    public static int failedRecogniton;

    /**
     * <p>
     * Write logs of events in the specified format.
     * </p>
     *
     * @param type       Log type
     * @param idMessage  Message ID
     * @param cla        Class name
     * @param method     method name
     * @param msg        Message to write to file
     * @param stringName logcat tag name
     */
    static void logInJsonFormat(LevelLog type, int idMessage, String cla, String method, String msg, String stringName) {
        String jsonLog = buildJsonForLog(type, idMessage, cla, method, msg);
        // LEVEL_RESPONSE shares the events file with HTTP entries. Levels not listed here reach
        // logcat only.
        switch (type) {
            case LEVEL_LOCATION:
                log(jsonLog, LOCATION_LOG_FILE);
                break;
            case LEVEL_INFO:
                log(jsonLog, INFO_LOG_FILE);
                break;
            case LEVEL_RESPONSE:
                log(jsonLog, EVENTS_LOG_FILE);
                break;
            case LEVEL_RECOGNITION:
                log(jsonLog, RECOGNITION_LOG_FILE);
                break;
            case LEVEL_ERROR:
                log(jsonLog, ERROR_LOG_FILE);
                break;
            default:
                break;
        }
        // stringName must not be null.
        if (!stringName.isEmpty()) {
            Log.d(stringName, jsonLog);
        }
    }

    /**
     * <p>
     * Escribe en texto plano en un formato personalizado el log correspondiente.
     * </p>
     *
     * @param type         Tipo de log
     * @param httpService  Servicio
     * @param httMethod    Método
     * @param message      Mensaje
     * @param params       Parámetros enviados
     * @param dateResponse Fecha y hora retornada
     */
    public static void logInJsonHttpFormat(LevelLog type, String httpService, String httMethod, String message, String params,
                                           String response, String dateResponse) {
        String jsonLog = buildJsonHttpForLog(type, httpService, httMethod, message, params, response, dateResponse);
        log(jsonLog, EVENTS_LOG_FILE);
    }

    /**
     * Logging catch exception.
     *
     * @param jsonLog text to log with his parameters
     */
    public static void logCatchError(String jsonLog) {
        logError(jsonLog, ERROR_LOG_FILE);
    }

    private static String buildJsonForLog(LevelLog type, int idMessage, String cla, String method, String msg) {
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
        DateTime dt = new DateTime(System.currentTimeMillis());
        // Double quotes and backslashes in the class, method and message are escaped so the entry
        // parses. Each entry ends in "},", which makes the file a
        // comma-separated run of objects, one per line. The date uses ISO form
        // yyyy-MM-dd'T'HH:mm:ss.SSS plus the zone offset.
        return "{\"date\": " + "\"" + dt.toString(fmt) + "\",\"type\": \"" + type.getName()
                + "\",\"id\": \"" + idMessage + "\",\"class\": \"" + escapeJson(cla)
                + "\",\"method\": \"" + escapeJson(method) + "\",\"message\": \"" + escapeJson(msg) + "\"},";
    }

    private static String escapeJson(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String buildJsonHttpForLog(LevelLog type, String httpService, String httMethod, String msg,
                                              String params, String response, String dateResponse) {
        // The request time is whatever was last stored under time_request, not the time of this
        // call.
        String dateRequest = SharedPreferencesEditor.getString("time_request");
        // params and response go in unquoted, so they must already be JSON values, such as an
        // object, an array or null.
        return "{\"dateRequest\": " + "\"" + dateRequest + "\",\"dateResponse\": \"" + dateResponse + "\",\"type\": \"" + type.getName()
                + "\",\"httpService\": \"" + httpService + "\",\"httpMethod\": \"" + httMethod
                + "\",\"message\": \"" + escapeJson(msg) + "\",\"params\": " + params + ",\"response\": " + response + "},";
    }


    // mkdir creates one level only, so the app folder must be created before the logs folder. The
    // resource strings are joined directly and must carry their own path separators.
    private static void createAppFolders() {
        File appFolder = new File(FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FieldServiceApplication.getAppContext().getString(R.string.app_folder_path));
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }

        //Crear subcarpeta de logs si no la hay
        File logsFolder = new File(FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FieldServiceApplication.getAppContext().getString(R.string.app_folder_path) + FieldServiceApplication.getAppContext().getString(R.string.logs_folder_path));
        if (!logsFolder.exists()) {
            logsFolder.mkdir();
        }
    }

    /**
     * Escribir en un archivo de texto los logs del sistema correspondiente a la ejecución
     * de la app.
     *
     * @param jsonLog Log generado por EventLogger
     * @param name    Nombre del archivo de texto
     */
    public static void logError(String jsonLog, String name) {
        // Unlike log(), this path restamps the file's date on every write, so it never triggers
        // the 72-hour rotation.
        Context context = FieldServiceApplication.getAppContext();
        SharedPreferences.Editor editor = null;
        if (context != null) {
            editor = FieldServiceApplication.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        }
        try {
            File logFile = new File(FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FieldServiceApplication.getAppContext().getString(R.string.app_folder_path) + FieldServiceApplication.getAppContext().getString(R.string.logs_folder_path) + name);
            createAppFolders();
            logFile.createNewFile();
            if (editor != null) {
                editor.putString(name, DateUtils.convertDateToStringLocaleES(new Date()));
                editor.apply();
                editor.commit();
            }
            long fileLength = logFile.length();
            // Trim past 3 MiB to the last 2 MiB. For a 3,670,016-byte file, bytes 1,572,864 to
            // 3,670,015 are copied to offset 0 through src. Writing through src advances its
            // position to 2,097,152, and the file is truncated there. The check runs before
            // appending, so the file can exceed 3 MiB by one entry.
            if (fileLength > (long) 3 * 1024 * 1024) {
                FileChannel src = new RandomAccessFile(logFile, "rw").getChannel();
                src.position(0);
                FileChannel dest = new RandomAccessFile(logFile, "rw").getChannel();
                dest.transferTo(dest.size() - (long) 2 * 1024 * 1024, (long) 2 * 1024 * 1024, src);
                src.truncate(src.position());
                src.close();
                dest.close();
            }
            // From API 23 checkPermission decides at runtime whether the entry is written. If it
            // returns false, the entry is dropped silently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission(FieldServiceApplication.getAppContext())) {
                    final BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                    buf.append(jsonLog);
                    buf.newLine();
                    buf.close();
                }
            } else {
                final BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                buf.append(jsonLog);
                buf.newLine();
                buf.close();
            }
        } catch (IOException e) {
            Log.d("ErrorEventLogger", String.valueOf(e));
        }
    }

    /**
     * Escribir en un archivo de texto los logs del sistema correspondiente a la ejecución
     * de la app.
     *
     * @param jsonLog Log generado por EventLogger
     * @param name    Nombre del archivo de texto
     */
    public static void log(String jsonLog, String name) {
        Context context = FieldServiceApplication.getAppContext();
        SharedPreferences.Editor editor = null;
        SharedPreferences preferences = null;
        File logFile;
        if (context != null) {
            // The preference named after the log file holds the date that file was started. A
            // missing value reads as "0".
            preferences = FieldServiceApplication.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
        logFile = new File(FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FieldServiceApplication.getAppContext().getString(R.string.app_folder_path) + FieldServiceApplication.getAppContext().getString(R.string.logs_folder_path) + name);

        if (!logFile.exists()) {
            try {
                createAppFolders();
                logFile.createNewFile();
                if (editor != null) {
                    editor.putString(name, DateUtils.convertDateToStringLocaleES(new Date()));
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (preferences != null && editor != null) {
            String value = preferences.getString(name, "0");
            // A file with no recorded date is stamped now and kept as is.
            if (value.equalsIgnoreCase("0")) {
                editor.putString(name, DateUtils.convertDateToStringLocaleES(new Date()));
                editor.commit();
            } else {
                Date dateFile = DateUtils.getDateFromStringLocaleEs(value);
                String date72h = DateUtils.convertDateToStringShort(DateUtils.sumarRestarHorasFecha(dateFile, 72));
                String dateToday = DateUtils.convertDateToStringShort(new Date());
                // When compareTwoDates matches the start date plus 72 hours against today (both as
                // short date strings), the file is recreated once.
                if (DateUtils.compareTwoDates(date72h, dateToday)) {
                    //Eliminar
                    try {
                        // name + "_delete" stays true after a rotation until a later call finds
                        // the comparison false. This stops repeated deletion on the same day. If
                        // the delete fails, nothing is reset and writing continues to the old
                        // file.
                        boolean isDeleteFile = preferences.getBoolean(name + "_delete", false);
                        if (!isDeleteFile) {
                            if (logFile.delete()) {
                                editor.putBoolean(name + "_delete", true);
                                logFile.createNewFile();
                                editor.putString(name, DateUtils.convertDateToStringLocaleES(new Date()));
                                editor.commit();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Log.d("Exception", String.valueOf(e));
                    }
                } else {
                    editor.putBoolean(name + "_delete", false);
                    editor.commit();
                }
            }
        }


        try {
            long fileLength = logFile.length();
            // Same trim as in logError: above 3 MiB, only the last 2 MiB are kept.
            if (fileLength > (long) 3 * 1024 * 1024) {
                FileChannel src = new RandomAccessFile(logFile, "rw").getChannel();
                src.position(0);
                FileChannel dest = new RandomAccessFile(logFile, "rw").getChannel();
                dest.transferTo(dest.size() - (long) 2 * 1024 * 1024, (long) 2 * 1024 * 1024, src);
                src.truncate(src.position());
                src.close();
                dest.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            //Desde version 6.0 en adelante es necesario verificar permisos
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission(FieldServiceApplication.getAppContext())) {
                    final BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                    buf.append(jsonLog);
                    buf.newLine();
                    buf.close();
                }
            } else {
                final BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                buf.append(jsonLog);
                buf.newLine();
                buf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if we have permission to write on the device.
     *
     * @param context of the service
     * @return true if we can write the file
     */
    public static boolean checkPermission(Context context) {
        // From API 19 the app's own external files folder needs no permission. Before that,
        // WRITE_EXTERNAL_STORAGE must be granted, or writes are skipped.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                || (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * <p>
     * Escribe en texto plano en un formato personalizado los Errores en los ﬁle.
     * </p>
     *
     * @param cla       Nombre de la clase que se esta ejecutando
     * @param method    método inicial llamado
     * @param stringLog Etiqueta a mostrar en el log
     * @param ex        Exception generada
     */
    public static void logError(String cla, String method, String stringLog, Exception ex) {
        // Every entry written here carries id 404 and ex.toString() as its message. ex must not be
        // null.
        String jsonLog = buildJsonForLog(LevelLog.LEVEL_ERROR, 404, cla, method, ex.toString());

        // An empty tag skips logcat, but the file entry is still written.
        if (!stringLog.isEmpty()) {
            Log.e(stringLog, ex.getMessage(), ex);
        }
        log(jsonLog, ERROR_LOG_FILE);
    }

}
