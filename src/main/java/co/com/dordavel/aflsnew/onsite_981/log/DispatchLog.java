/*
 * Turns a Message or MessageLogger constant into an EventLogger.logInJsonFormat call with the
 * constant's id, class, method and text, using the level's name as the logcat tag; any other
 * object is ignored without output. The varargs overload fills the template with String.format
 * first. A call with no extra arguments resolves to the two-argument overload, whose text keeps
 * placeholders such as %s literally.
 */
package co.com.dordavel.aflsnew.onsite_981.log;

import co.com.dordavel.aflsnew.onsite_981.util.Message;

import java.util.IllegalFormatException;

/**
 * Desacoplamiento de los mensajes del sistema y el log.
 */
public final class DispatchLog {


    private DispatchLog() {
        //Required empty constructor
    }

    public static void log(LevelLog level, Object typeMessage) {
        if (typeMessage instanceof Message) {
            Message message = (Message) typeMessage;
            EventLogger.logInJsonFormat(level, message.getId(), message.getClassName(), message.getMethodName(), message.getMessage(), level.getName());
        } else if (typeMessage instanceof MessageLogger) {
            MessageLogger message = (MessageLogger) typeMessage;
            EventLogger.logInJsonFormat(level, message.getId(), message.getClassName(), message.getMethodName(), message.getMessage(), level.getName());
        }
    }

    public static void log(LevelLog level, Object typeMessage, Object... args) {
        if (typeMessage instanceof Message) {
            try {
                Message message = (Message) typeMessage;
                // Too few arguments, e.g. NO_SYNC given two of its four values, throws an
                // IllegalFormatException; it and a NullPointerException are caught and written to
                // the error file, so the caller sees no exception and the intended entry is not
                // written. Extra arguments are ignored.
                EventLogger.logInJsonFormat(level, message.getId(), message.getClassName(), message.getMethodName(), String.format(message.getMessage(), args), level.getName());
            } catch (NullPointerException ex) {
                EventLogger.logError(DispatchLog.class.getSimpleName(), "public static void log(LevelLog level, Object typeMessage, Object... args)", DispatchLog.class.getSimpleName(), ex);
            } catch (IllegalFormatException illegal) {
                EventLogger.logError(DispatchLog.class.getSimpleName(), "public static void log(LevelLog level, Object typeMessage, Object... args)", DispatchLog.class.getSimpleName(), illegal);
            }
        } else if (typeMessage instanceof MessageLogger) {
            try {
                MessageLogger message = (MessageLogger) typeMessage;
                EventLogger.logInJsonFormat(level, message.getId(), message.getClassName(), message.getMethodName(), String.format(message.getMessage(), args), level.getName());
            } catch (NullPointerException ex) {
                EventLogger.logError(DispatchLog.class.getSimpleName(), "public static void log(LevelLog level, Object typeMessage, Object... args)", DispatchLog.class.getSimpleName(), ex);
            } catch (IllegalFormatException illegal) {
                EventLogger.logError(DispatchLog.class.getSimpleName(), "public static void log(LevelLog level, Object typeMessage, Object... args)", DispatchLog.class.getSimpleName(), illegal);
            }
        }
    }
}
