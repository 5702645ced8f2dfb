/*
 * Opens the app's local SQLite file through SQLiteOpenHelper, which creates every table on first
 * open. When the schema version number rises, it drops all the tables and recreates them, so an
 * upgrade discards all stored rows. Table definitions come from the create-statement builders of
 * the table classes, while the drops name each table literally. Static getters read a typed column
 * from a cursor by name, log any failure and return a fixed fallback instead of throwing.
 */
package co.com.dordavel.aflsnew.onsite_981.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.ActionTable;
import co.com.dordavel.aflsnew.onsite_981.database.AdditionalFieldTable;
import co.com.dordavel.aflsnew.onsite_981.database.AdditionalFieldValueTable;
import co.com.dordavel.aflsnew.onsite_981.database.AttachmentsTable;
import co.com.dordavel.aflsnew.onsite_981.database.AvailabilitiesTable;
import co.com.dordavel.aflsnew.onsite_981.database.ChangesTable;
import co.com.dordavel.aflsnew.onsite_981.database.DaysOffTable;
import co.com.dordavel.aflsnew.onsite_981.database.GeoRouteTable;
import co.com.dordavel.aflsnew.onsite_981.database.LayerPointTable;
import co.com.dordavel.aflsnew.onsite_981.database.LayerTable;
import co.com.dordavel.aflsnew.onsite_981.database.LibraryTable;
import co.com.dordavel.aflsnew.onsite_981.database.LocalStorageTable;
import co.com.dordavel.aflsnew.onsite_981.database.LocationConfigurationTable;
import co.com.dordavel.aflsnew.onsite_981.database.LocationsTable;
import co.com.dordavel.aflsnew.onsite_981.database.OptionTable;
import co.com.dordavel.aflsnew.onsite_981.database.OrderSurverTable;
import co.com.dordavel.aflsnew.onsite_981.database.PermissionTable;
import co.com.dordavel.aflsnew.onsite_981.database.PreferencesTable;
import co.com.dordavel.aflsnew.onsite_981.database.QuickAnswersTable;
import co.com.dordavel.aflsnew.onsite_981.database.ReasonsTable;
import co.com.dordavel.aflsnew.onsite_981.database.RelationsTable;
import co.com.dordavel.aflsnew.onsite_981.database.ReviewsTable;
import co.com.dordavel.aflsnew.onsite_981.database.RolTable;
import co.com.dordavel.aflsnew.onsite_981.database.SessionTable;
import co.com.dordavel.aflsnew.onsite_981.database.SignatureTable;
import co.com.dordavel.aflsnew.onsite_981.database.SparePartTable;
import co.com.dordavel.aflsnew.onsite_981.database.StateMachineStatesTable;
import co.com.dordavel.aflsnew.onsite_981.database.StateMachineTransitionsTable;
import co.com.dordavel.aflsnew.onsite_981.database.StatesTable;
import co.com.dordavel.aflsnew.onsite_981.database.StockProductTable;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyTable;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyanswersTable;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyqrespchoiceTable;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyquestionTable;
import co.com.dordavel.aflsnew.onsite_981.database.SurveyserviceTable;
import co.com.dordavel.aflsnew.onsite_981.database.UserDataTable;
import co.com.dordavel.aflsnew.onsite_981.database.VehicleTypesTable;
import co.com.dordavel.aflsnew.onsite_981.database.WorkFlowServiceTable;
import co.com.dordavel.aflsnew.onsite_981.database.WorkFlowTable;
import co.com.dordavel.aflsnew.onsite_981.database.WorkOrderProductTable;
import co.com.dordavel.aflsnew.onsite_981.database.WorkOrderTable;
import co.com.dordavel.aflsnew.onsite_981.database.WorkOrderTaskTable;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * This is the row-id column name that Android cursor adapters expect.
     */
    public static final String KEY_ID = "_id";
    public static String LOG_TAG;
    /**
     * Raising this number makes the next open run onUpgrade, which wipes and recreates every
     * table. Lowering it goes to the default onDowngrade of SQLiteOpenHelper, which throws.
     */
    private static final int DATABASE_VERSION = 124;
    /**
     * The file name shared by the constructor and deleteDatabase; both must name the same file.
     */
    private static final String DATABASE_NAME = "afls92.db";

    /**
     * Takes its context from the application, so the helper can be built anywhere. The file is
     * opened or created only on the first getReadableDatabase or getWritableDatabase call.
     */
    public DataBaseHelper() {
        super(FieldServiceApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Removes the file by name and returns whether Context.deleteDatabase reported success. The
     * next open then runs onCreate again.
     */
    public static boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * The fallback is 0.0, while the int, long and float getters use -1. A column that really
     * holds the fallback value cannot be told apart from a failed read.
     */
    public static double getDouble(Cursor c, String field_name) {
        double valor = 0.0;
        // A null or empty name skips the read and returns the fallback at once.
        if (field_name != null && field_name.length() > 0) {
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException when the name is not a
                // column of this cursor. Any other failure, such as a cursor not positioned on a
                // row or a null cursor, lands in the generic catch.
                valor = c.getDouble(c.getColumnIndexOrThrow(field_name));

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Al obtener el valor de la columna: " + field_name);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Error desconocido al intentar obtener el valor de la columna: " + field_name);

            }
        }
        return valor;
    }

    public static int getInt(Cursor c, String field_name) {

        // The fallback is -1, so a stored -1 reads the same as a missing column.
        int valor = -1;

        if (field_name != null && field_name.length() > 0) {
            try {
                valor = c.getInt(c.getColumnIndexOrThrow(field_name));

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Al obtener el valor de la columna: " + field_name);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Error desconocido al intentar obtener el valor de la columna: " + field_name);

            }
        }
        return valor;
    }

    public static long getLong(Cursor c, String field_name) {
        // The -1 fallback makes a stored -1 indistinguishable from a failed read.
        long valor = -1;

        if (field_name != null && field_name.length() > 0) {
            try {
                valor = c.getLong(c.getColumnIndexOrThrow(field_name));

            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "Al obtener el valor de la columna: " + field_name);
                e.printStackTrace();

            } catch (Exception e) {
                Log.e(LOG_TAG, "Error desconocido al intentar obtener el valor de la columna: " + field_name);
                e.printStackTrace();

            }
        }

        return valor;
    }

    public static float getFloat(Cursor c, String field_name) {
        // The fallback is -1.0f, as with the int and long getters.
        float valor = -1;

        if (field_name != null && field_name.length() > 0) {
            try {
                valor = c.getFloat(c.getColumnIndexOrThrow(field_name));

            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "Al obtener el valor de la columna: " + field_name);
                e.printStackTrace();

            } catch (Exception e) {
                Log.e(LOG_TAG, "Error desconocido al intentar obtener el valor de la columna: " + field_name);
                e.printStackTrace();

            }
        }

        return valor;
    }

    public static String getString(Cursor c, String field_name) {
        // The empty string is returned only for a bad name or a failed read. Whatever the cursor
        // itself returns for the column is passed through as it is.
        String valor = "";
        if (field_name != null && field_name.length() > 0) {
            try {
                valor = c.getString(c.getColumnIndexOrThrow(field_name));

            } catch (CursorIndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "DesbordeCursor ");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Al obtener el valor de la columna: " + field_name);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Error desconocido al intentar obtener el valor de la columna: " + field_name);

            }
        }
        return valor;
    }

    /**
     * SQLiteOpenHelper calls this once, inside a transaction, when the file has no tables yet, so
     * a failing statement rolls back all the tables created before it. Each table class supplies
     * its own CREATE statement.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(LOG_TAG, "Inicia creación de BD");

        db.execSQL(SparePartTable.createTableStringSparePart());
        db.execSQL(WorkOrderTable.createTableStringWorkOrder());
        db.execSQL(AvailabilitiesTable.createTableStringAvailabilities());
        db.execSQL(DaysOffTable.createTableStringDaysOff());
        db.execSQL(LocationsTable.createTableStringLocations());
        db.execSQL(RelationsTable.createTableStringRelations());
        db.execSQL(ReviewsTable.createTableStringReviews());
        db.execSQL(StatesTable.createTableStringStates());
        db.execSQL(ChangesTable.createTableStringChanges());
        db.execSQL(AttachmentsTable.createTableStringAttachment());
        db.execSQL(GeoRouteTable.createTableStringGeoRoutes());
        db.execSQL(UserDataTable.createTableStringUserData());
        db.execSQL(VehicleTypesTable.createTableStringVehicleTypes());
        db.execSQL(QuickAnswersTable.createTableStringQuickAnswers());
        db.execSQL(SessionTable.createTableStringSession());
        db.execSQL(SignatureTable.createTableStringSignature());
        db.execSQL(WorkOrderProductTable.createTableWorkOrderProducts());
        db.execSQL(StockProductTable.createTableStringStockProducts());
        db.execSQL(ReasonsTable.createTableStringReasons());
        db.execSQL(StateMachineStatesTable.createTableStringStateMachineStates());
        db.execSQL(StateMachineTransitionsTable.createTableStringStateMachineTransitions());
        db.execSQL(WorkFlowServiceTable.createTableStringWorkFlowService());
        db.execSQL(WorkFlowTable.createTableStringWorkFlow());
        db.execSQL(SurveyTable.createTableStringSurvey());
        db.execSQL(SurveyquestionTable.createTableStringSurveyquestion());
        db.execSQL(SurveyserviceTable.createTableStringSurveyservice());
        db.execSQL(SurveyanswersTable.createTableStringSurveyanswers());
        db.execSQL(SurveyqrespchoiceTable.createTableStringSurveyqrespchoice());
        db.execSQL(AdditionalFieldTable.createTableStringAdditionalField());
        db.execSQL(OptionTable.createTableStringOptions());
        db.execSQL(ActionTable.createTableStringAction());
        db.execSQL(PermissionTable.createTableStringPermissions());
        db.execSQL(RolTable.createTableStringRol());
        db.execSQL(AdditionalFieldValueTable.createTableStringAdditionalFieldValue());
        db.execSQL(PreferencesTable.createTableStringPreference());
        db.execSQL(OrderSurverTable.createTableStringOrderSurver());
        db.execSQL(WorkOrderTaskTable.createTableStringWorkOrderTask());
        db.execSQL(LocationConfigurationTable.createTableStringLocation_config());
        db.execSQL(LocalStorageTable.createTableStringLocalStorage());
        db.execSQL(LayerTable.createTableStringLayer());
        db.execSQL(LayerPointTable.createTableStringLayerPoint());
        db.execSQL(LibraryTable.createTableStringLibrary());
        // A table added here also needs a DROP under the same name in onUpgrade.
        Log.i(LOG_TAG, "Termina creación de BD");
    }

    /**
     * Ignores oldVersion and newVersion, so every version increase drops all the listed tables and
     * rebuilds them through onCreate. Local data is lost rather than migrated. The helper runs
     * this inside a transaction, so a failure leaves the old schema and version in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.i(LOG_TAG, "Inicia Upgrade de BD");
            // Each table created in onCreate needs a matching DROP here under the exact name its
            // table class uses. A table left in place still exists when onCreate runs its create
            // statement again.
            db.execSQL("DROP TABLE IF EXISTS AFLS_SPAREPARTS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_WORKORDERS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_AVAILABILITIES");
            db.execSQL("DROP TABLE IF EXISTS AFLS_CHANGES");
            db.execSQL("DROP TABLE IF EXISTS AFLS_DAYS_OFF");
            db.execSQL("DROP TABLE IF EXISTS AFLS_LOCATIONS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_RELATIONS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_REVIEWS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_STATES");
            db.execSQL("DROP TABLE IF EXISTS AFLS_ATTHMENTS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_GEOROUTES");
            db.execSQL("DROP TABLE IF EXISTS AFLS_USER_DATA");
            db.execSQL("DROP TABLE IF EXISTS AFLS_VEHICLE_TYPES");
            db.execSQL("DROP TABLE IF EXISTS AFLS_QUICK_ANSWER");
            db.execSQL("DROP TABLE IF EXISTS AFLS_SESSION");
            db.execSQL("DROP TABLE IF EXISTS AFLS_SIGNATURE");
            db.execSQL("DROP TABLE IF EXISTS AFLS_WORKORDER_PRODUCTS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_STOCK_PRODUCTS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_REASONS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_STATEMACHINESTATE");
            db.execSQL("DROP TABLE IF EXISTS AFLS_STATEMACHINETRANSITIONS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_WORKFLOW_SERVICE");
            db.execSQL("DROP TABLE IF EXISTS AFLS_WORKFLOW");
            db.execSQL("DROP TABLE IF EXISTS AFW_SURVEY");
            db.execSQL("DROP TABLE IF EXISTS AFW_SURVEY_QUESTION");
            db.execSQL("DROP TABLE IF EXISTS SURVEY_SERVICE");
            db.execSQL("DROP TABLE IF EXISTS AFW_SURVEY_ANSWERS");
            db.execSQL("DROP TABLE IF EXISTS AFW_SURVEY_QRESP_CHOICE");
            db.execSQL("DROP TABLE IF EXISTS AFLS_ADDITIONAL_FIELD");
            db.execSQL("DROP TABLE IF EXISTS AFLS_OPTIONS");
            db.execSQL("DROP TABLE IF EXISTS AFLS_ACTION");
            db.execSQL("DROP TABLE IF EXISTS AFLS_PERMISSION");
            db.execSQL("DROP TABLE IF EXISTS AFLS_ROL");
            db.execSQL("DROP TABLE IF EXISTS AFLS_ADDITIONAL_FIELD_VALUE");
            db.execSQL("DROP TABLE IF EXISTS AFLS_PREFERENCE_DATA");
            db.execSQL("DROP TABLE IF EXISTS AFLS_WORKORDER_TASK");
            db.execSQL("DROP TABLE IF EXISTS AFLS_LOCATION_CONFIGURATION");
            db.execSQL("DROP TABLE IF EXISTS AFLS_LOCAL_STORAGE");
            db.execSQL("DROP TABLE IF EXISTS AFLS_LAYER");
            db.execSQL("DROP TABLE IF EXISTS AFLS_LAYER_POINT");
            db.execSQL("DROP TABLE IF EXISTS AFLS_LIBRARY");

            // Recreation reuses onCreate, so the upgraded schema is always exactly the
            // fresh-install schema.
            onCreate(db);

            Log.i(LOG_TAG, "Termina Upgrade de BD");
        } catch (SQLException e) {
            // Rethrowing makes the open call fail, so the transaction rolls back instead of
            // committing a half-dropped schema.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // Any other exception is wrapped in a RuntimeException so it still propagates out of
            // the open call with the same rollback.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
