/*
 * Names the reviews table and its thirteen columns and builds the SQLite create statement for
 * them. getColumns returns all thirteen names for query projections. The key is autoincrement, so
 * callers insert without an id and SQLite assigns one.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

/**
 * Contains all methods for manage the table which saves
 * information about reviews.
 *
 */
public class ReviewsTable {
    public static final String TABLE_NAME = "AFLS_REVIEWS";
    public static final String COL_ID = "revi_id";
    public static final String COL_AUTHOR = "revi_author";
    public static final String COL_VERSION = "revi_version";
    public static final String COL_COMMENT = "revi_comment";
    /**
     * Declared datetime, which SQLite treats with numeric affinity, so the stored form depends on
     * the value the caller binds.
     */
    public static final String COL_CREATED = "revi_created";
    public static final String COL_ENTITY_TYPE = "revi_entity_type";
    public static final String COL_ENTITY_ID = "revi_entity_id";
    public static final String COL_SYNC = "revi_sync";
    public static final String COL_SUBSTATE_ID = "revi_substate_id";
    public static final String COL_TRANSITION_ID = "revi_transition_id";
    /**
     * This flag column and COL_ISPUBLIC both default to 0 when an insert leaves them out.
     */
    public static final String COL_ISCLIENT = "revi_isClient";
    public static final String COL_ISPUBLIC = "revi_isPublic";
    public static final String COL_REASONS_ID = "revi_reasons_id";

    /**
     * Author, version, created, entity type, entity id and sync are not null with no default, so
     * they must be given on insert. Comment, substate, transition and reasons may be null.
     */
    public static String createTableStringReviews(){
        return String.format("create table " + TABLE_NAME + " (%s integer primary key autoincrement, %s text not null," +
                "%s integer not null,%s text null,%s datetime not null,%s text not null,%s integer not null,%s integer not null," +
                "%s integer,%s integer,%s integer default 0,%s integer default 0,%s integer)",
                COL_ID,
                COL_AUTHOR,
                COL_VERSION,
                COL_COMMENT,
                COL_CREATED,
                COL_ENTITY_TYPE,
                COL_ENTITY_ID,
                COL_SYNC,
                COL_SUBSTATE_ID,
                COL_TRANSITION_ID,
                COL_ISCLIENT,
                COL_ISPUBLIC,
                COL_REASONS_ID
        );
    }

    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_AUTHOR,
                COL_VERSION,
                COL_COMMENT,
                COL_CREATED,
                COL_ENTITY_ID,
                COL_ENTITY_TYPE,
                COL_SYNC,
                COL_SUBSTATE_ID,
                COL_TRANSITION_ID,
                COL_ISCLIENT,
                COL_ISPUBLIC,
                COL_REASONS_ID

        };
    }

}
