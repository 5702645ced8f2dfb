/*
 * Keeps the column names of the work orders table and builds its create-table statement from them.
 * createTableStringWorkOrder passes the constants to String.format in a fixed order, so each
 * argument takes the type and constraint of the fragment at its position. work_id is formatted
 * twice, once as a column and once in the closing primary key clause. getColumns returns these
 * names in an order of its own. Several names match columns of other tables in this package, such
 * as workflow_id, model_id and description, but no foreign keys are declared.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

/**
 * Utility class that holds the table creation string and some basic column names for the work orders table.
 */
public final class WorkOrderTable {
    public static final String TABLE_NAME = "AFLS_WORKORDERS";
    /**
     * work_id is declared integer not null without autoincrement and becomes the primary key. Each
     * row therefore needs its id supplied, and a repeated id breaks the key.
     * WorkOrderProductTable.COL_WORK_ID uses the same name.
     */
    public static final String COL_ID = "work_id";
    /**
     * work_description is a required text column, separate from the nullable description column
     * declared next.
     */
    public static final String COL_DESC = "work_description";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_ADDRESS = "work_address";
    /**
     * The destination address and its two coordinates accept null, unlike work_address and the
     * work_latitude and work_longitude pair, which are declared not null.
     */
    public static final String COL_ADDRESS_DESTINATION = "work_address_destination";
    public static final String COL_LATITUD_DESTINATION = "work_latitud_destination";
    public static final String COL_LONGITUD_DESTINATION = "work_longitud_destination";
    /**
     * Only the creation date is required, while the start, end and change dates are declared
     * datetime null.
     */
    public static final String COL_CREATION_DATE = "work_creation_date";
    public static final String COL_START_DATE = "work_start_date";
    public static final String COL_END_DATE = "work_end_date";
    public static final String COL_CHANGE_DATE = "work_change_date";
    /**
     * Longitude is declared before latitude in the table, the reverse of the destination pair's
     * order.
     */
    public static final String COL_LONGITUDE = "work_longitude";
    public static final String COL_LATITUDE = "work_latitude";
    /**
     * Every column from work_change through work_subject is declared not null, as are work_spec_id
     * and state_id, so an insert that leaves any of them out fails.
     */
    public static final String COL_CHANGE = "work_change";
    public static final String COL_TICKET = "work_ticket";
    public static final String COL_SERVICE_ID = "work_service_id";
    public static final String COL_SERVICE_NAME = "work_service_name";
    public static final String COL_CLIENT_ID = "work_client_id";
    public static final String COL_CLIENT_NAME = "work_client_name";
    public static final String COL_CLIENT_COMPANY = "work_client_company";
    public static final String COL_CONTACT_NAME = "work_contact_name";
    public static final String COL_CONTACT_EMAIL = "work_contact_email";
    public static final String COL_CONTACT_PHONE = "work_contact_phone";
    public static final String COL_SUBJECT = "work_subject";
    public static final String COL_SPEC_ID = "work_spec_id";
    public static final String COL_STATE_ID = "state_id";
    public static final String COL_WORKFLOW_ID = "workflow_id";
    public static final String COL_SUBSTATE_ID = "substate_id";
    /**
     * The emergency flag and priority are nullable integers with no default clause, so an omitted
     * value is stored as null rather than 0.
     */
    public static final String COL_IS_EMERGENCY = "work_is_emergency";
    public static final String COL_PRIORITY = "work_priority";
    public static final String COL_TENTATIVE_ATTENTION_START_DATE = "work_tentative_attention_start_date";
    public static final String COL_TENTATIVE_ATTENTION_END_DATE = "work_tentative_attention_end_date";
    /**
     * work_event_id is the only column that defaults to -1, and every integer column after it in
     * the table defaults to 0 when an insert omits it.
     */
    public static final String COL_EVENT_ID = "work_event_id";
    public static final String COL_SYNC = "work_sync";
    public static final String COL_HAS_SIGNATURE = "work_signature";
    public static final String COL_ADDRESS_DETAIL = "work_address_detail";
    public static final String COL_SUBSTATE_NAME = "substate_name";
    public static final String COL_POSITION = "position";
    public static final String COL_REF_APP_ID = "reference_app_id";
    public static final String COL_MODEL_ID = "model_id";
    /**
     * work_number_unique is plain text with no unique constraint, because work_id is the table's
     * only key.
     */
    public static final String COL_NUMBER_UNIQUE = "work_number_unique";
    /**
     * The scheduler dates have no default clause, while work_change_state_date and the tentative
     * dates declare default null, and both forms store null when omitted.
     */
    public static final String COL_SCHEDULER_ATTENTION_START_DATE = "work_scheduler_attention_start_date";
    public static final String COL_SCHEDULER_ATTENTION_END_DATE = "work_scheduler_attention_end_date";
    public static final String COL_CHANGE_STATE_DATE = "work_change_state_date";
    public static final String COL_RELATION_SHIPS_QTY = "work_relation_ships_qty";
    public static final String COL_RELATION_SHIPS_OPEN_QTY = "work_relation_ships_open_qty";
    /**
     * work_ci_id is declared text, like work_ci_name, and these two are the last columns in both
     * the table and getColumns.
     */
    public static final String COL_CI_ID = "work_ci_id";
    public static final String COL_CI_NAME = "work_ci_name";
    /**
     * actions, is_initial and is_end carry no work_ prefix. is_initial and is_end default to 0,
     * and actions is nullable text.
     */
    public static final String COL_ACTIONS  = "actions";
    public static final String COL_IS_INITIAL   = "is_initial";
    public static final String COL_IS_END   = "is_end";

    /**
     * Each argument below fills the next %s and takes that fragment's type and constraint. For
     * example, the eleventh argument, COL_LONGITUDE, lands on the eleventh fragment, real not
     * null. Adding a column means adding a fragment and an argument at the same index.
     * String.format throws MissingFormatArgumentException when an argument is missing but ignores
     * extra ones, so a missing argument shows up and an extra one does not.
     */
    public static String createTableStringWorkOrder() {
        // TABLE_NAME is concatenated into the format string rather than passed as an argument. The
        // last %s takes COL_ID a second time to form the table-level primary key clause.
        return String.format("create table " + TABLE_NAME + " ("
                        + "%s integer not null, "
                        + "%s text not null,"
                        + "%s text not null,"
                        + "%s text,"
                        + "%s real,"
                        + "%s real,"
                        + "%s datetime not null,"
                        + "%s datetime null,"
                        + "%s datetime null,"
                        + "%s datetime null,"
                        + "%s real not null,"
                        + "%s real not null,"
                        + "%s integer not null,"
                        + "%s text not null,"
                        + "%s integer not null,"
                        + "%s text not null,"
                        + "%s integer not null,"
                        + "%s text not null,"
                        + "%s text not null,"
                        + "%s text not null,"
                        + "%s text not null,"
                        + "%s text not null,"
                        + "%s text not null,"
                        + "%s integer not null,"
                        + "%s integer not null,"
                        + "%s integer null,"
                        + "%s integer null,"
                        + "%s datetime default null,"
                        + "%s datetime default null,"
                        + "%s integer default -1,"
                        + "%s integer default 0,"
                        + "%s integer default 0,"
                        + "%s text ,"
                        + "%s integer default 0,"
                        + "%s text,"
                        + "%s integer default 0,"
                        + "%s text,"
                        + "%s text,"
                        + "%s integer default 0,"
                        + "%s integer default 0,"
                        + "%s integer default 0,"
                        + "%s integer default 0,"
                        + "%s integer default 0,"
                        + "%s text,"
                        + "%s datetime ,"
                        + "%s datetime ,"
                        + "%s datetime default null,"
                        + "%s integer default 0,"
                        + "%s integer default 0,"
                        + "%s text,"
                        + "%s text,"
                        + "primary key (%s))",
                COL_ID,
                COL_DESC,
                COL_ADDRESS,
                COL_ADDRESS_DESTINATION,
                COL_LATITUD_DESTINATION,
                COL_LONGITUD_DESTINATION,
                COL_CREATION_DATE,
                COL_START_DATE,
                COL_END_DATE,
                COL_CHANGE_DATE,
                COL_LONGITUDE,
                COL_LATITUDE,
                COL_CHANGE,
                COL_TICKET,
                COL_SERVICE_ID,
                COL_SERVICE_NAME,
                COL_CLIENT_ID,
                COL_CLIENT_NAME,
                COL_CLIENT_COMPANY,
                COL_CONTACT_NAME,
                COL_CONTACT_EMAIL,
                COL_CONTACT_PHONE,
                COL_SUBJECT,
                COL_SPEC_ID,
                COL_STATE_ID,
                COL_IS_EMERGENCY,
                COL_PRIORITY,
                COL_TENTATIVE_ATTENTION_START_DATE,
                COL_TENTATIVE_ATTENTION_END_DATE,
                COL_EVENT_ID,
                COL_SYNC,
                COL_HAS_SIGNATURE,
                COL_ADDRESS_DETAIL,
                COL_SUBSTATE_ID,
                COL_SUBSTATE_NAME,
                COL_WORKFLOW_ID,
                COL_ACTIONS,
                COL_DESCRIPTION,
                COL_IS_INITIAL,
                COL_IS_END,
                COL_POSITION,
                COL_REF_APP_ID,
                COL_MODEL_ID,
                COL_NUMBER_UNIQUE,
                COL_SCHEDULER_ATTENTION_START_DATE,
                COL_SCHEDULER_ATTENTION_END_DATE,
                COL_CHANGE_STATE_DATE,
                COL_RELATION_SHIPS_QTY,
                COL_RELATION_SHIPS_OPEN_QTY,
                COL_CI_ID,
                COL_CI_NAME,
                COL_ID);
    }

    /**
     * The order here differs from the create-table statement's. For example, model_id follows the
     * two scheduler dates here, while the table puts it before work_number_unique.
     */
    public static String[] getColumns() {
        return new String[]{
                COL_ID,
                COL_DESC,
                COL_ADDRESS,
                COL_ADDRESS_DESTINATION,
                COL_LATITUD_DESTINATION,
                COL_LONGITUD_DESTINATION,
                COL_CREATION_DATE,
                COL_START_DATE,
                COL_END_DATE,
                COL_CHANGE_DATE,
                COL_LONGITUDE,
                COL_LATITUDE,
                COL_CHANGE,
                COL_TICKET,
                COL_SERVICE_ID,
                COL_SERVICE_NAME,
                COL_CLIENT_ID,
                COL_CLIENT_NAME,
                COL_CLIENT_COMPANY,
                COL_CONTACT_NAME,
                COL_CONTACT_EMAIL,
                COL_CONTACT_PHONE,
                COL_SUBJECT,
                COL_SPEC_ID,
                COL_STATE_ID,
                COL_IS_EMERGENCY,
                COL_PRIORITY,
                COL_TENTATIVE_ATTENTION_START_DATE,
                COL_TENTATIVE_ATTENTION_END_DATE,
                COL_EVENT_ID,
                COL_SYNC,
                COL_ID,
                COL_HAS_SIGNATURE,
                COL_ADDRESS_DETAIL,
                COL_SUBSTATE_ID,
                COL_SUBSTATE_NAME,
                COL_WORKFLOW_ID,
                COL_ACTIONS,
                COL_DESCRIPTION,
                COL_IS_INITIAL,
                COL_IS_END,
                COL_POSITION,
                COL_REF_APP_ID,
                COL_NUMBER_UNIQUE,
                COL_SCHEDULER_ATTENTION_START_DATE,
                COL_SCHEDULER_ATTENTION_END_DATE,
                COL_MODEL_ID,
                COL_CHANGE_STATE_DATE,
                COL_RELATION_SHIPS_QTY,
                COL_RELATION_SHIPS_OPEN_QTY,
                COL_CI_ID,
                COL_CI_NAME
        };
    }
}
