/*
 * Crash reporter for uncaught exceptions: it builds a plain-text report of the time, exception,
 * device maker, model, Android version, stack trace and first-level cause, logs it through
 * EventLogger, then hands the same exception to the handler that was the default when this object
 * was created, so the usual crash behaviour still follows.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import co.com.dordavel.aflsnew.onsite_981.log.EventLogger;

import java.util.Date;

/**
 * Class to catch of Exceptions that the user did not control.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Constructor class
     */
    public TopExceptionHandler() {
        // Captured at construction, so the object must be built before it is installed as the
        // default; built afterwards it would capture itself and delegate to itself in a loop.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Method to capture Exceptions, registering the
     * exception and passing it on to the default handler.
     *
     * @param thread    thread where the exception was thrown
     * @param exception uncaught exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringBuilder reporte;
        StackTraceElement[] cadenaAux = exception.getStackTrace();
        reporte = new StringBuilder("Date: ");
        reporte.append(DateUtils.convertDateToString(new Date()));
        reporte.append("\n");
        reporte.append(exception.toString());
        reporte.append("\n");
        reporte.append("--------- Device Info ---------\n");
        reporte.append(AppUtils.getManufacturerPhone());
        reporte.append(" Model: ");
        reporte.append(AppUtils.getModelPhone());
        reporte.append("\n");
        reporte.append("--------- Android Versión ---------\n");
        reporte.append(AppUtils.getAndroidVersion());
        reporte.append("\n");

        reporte.append("--------- Activity Error ---------\n");
        for (StackTraceElement anCadenaAux : cadenaAux) {
            reporte.append("  ");
            reporte.append(anCadenaAux.toString());
            reporte.append("\n");
        }
        reporte.append("-------------------------------\n\n");

        // Also dump the cause, if any.
        Throwable cause = exception.getCause();

        // Only the direct cause is added; deeper causes in the chain are not walked.
        if (cause != null) {

            reporte.append("--------- Cause ---------\n\n");
            reporte.append(cause.toString());
            reporte.append("\n");

            cadenaAux = cause.getStackTrace();

            for (StackTraceElement anCadenaAux : cadenaAux) {
                reporte.append("  ");
                reporte.append(anCadenaAux.toString());
                reporte.append("\n");
            }
            reporte.append("-------------------------------\n\n");
        }

        EventLogger.logCatchError(reporte.toString());

        // Delegating last ensures the report is logged before the previous handler runs, which may
        // end the process.
        defaultUEH.uncaughtException(thread, exception);

    }
}
