/*
 * Reads and writes rows of the AFLS_RELATIONS table through a content provider client, mapping
 * each row to and from a Relation entity. add inserts one relation, list loads every relation of a
 * review and attaches its changes, and deleteAll removes a review's relations. Each public method
 * acquires its own client from getProvider and releases it when its work is finished.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.RelationsTable;
import co.com.dordavel.aflsnew.onsite_981.entity.Relation;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Clase que se encarga de realizar operaciones a la tabla AFLS_RELATIONS
 */
public class Relations {

    private static final String LOG_TAG = "RELATIONS";
    /**
     * Used by createRelation to load the changes that belong to each relation read from the table.
     */
    private Changes changesBR = new Changes();

    /**
     * Inserts the relation's object type, review id, operation and attribute, and returns the new
     * local id; the row id column is not sent.
     */
    public long add(Relation relation) {
        ContentValues cv = new ContentValues();
        cv.put("rela_object_type", relation.getObjectType());
        cv.put("rela_revi_id", relation.getReviID());
        cv.put("rela_operation", relation.getOperation());
        cv.put("rela_attribute", relation.getAttribute());
        Uri result = null;
        ContentProviderClient client = null;
        try {
            client = getProvider();
            result = client.insert(
                    URIBuilder.getInstance().createURI("AFLS_RELATIONS", null),
                    cv);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, "No fue posible guardar el comentario");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the client acquired for this call is released whether the insert
            // succeeded or threw.
            if (client != null) {
                client.release();
            }
        }
        // The id is taken from the last segment of the inserted row's URI, for example a URI
        // ending in /7 gives 7; -1 means the insert returned no URI or threw.
        return result != null ? Long.valueOf(result.getLastPathSegment()) : -1;
    }

    /**
     * Obtiene todas las relations de un Review
     *
     * @return lista de relaciones
     */
    public List<Relation> list(long reviId) {
        List<Relation> relations = new LinkedList<Relation>();
        // Crea la sentencia Where
        String where = String.format("%s == ?", "rela_revi_id");
        // The review id goes in as a bound argument, not text joined into the where clause.
        String values[] = {String.valueOf(reviId)};
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            // Consulta la tabla de relaciones
            client = getProvider();
            cursor = client.query(
                    URIBuilder.getInstance().createURI("AFLS_RELATIONS", null),
                    RelationsTable.getColumns(), where, values, null
            );
        } catch (RemoteException e) {
            Log.d(LOG_TAG, String.format("Error al obtener las relaciones para review %s",
                    reviId));
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Crea un objeto Relation con los datos del cursor.
        while (cursor != null && cursor.moveToNext()) {
            relations.add(this.createRelation(cursor));
        }
        if (cursor != null) {
            // Cierra el cursor de la consulta.
            cursor.close();
        }
        // The client is released only after the cursor has been read and closed, so every row is
        // mapped before the provider is let go.
        if (client != null) {
            client.release();
        }
        return relations;
    }

    /**
     * Crea un objeto relación con los datos del cursor.
     * @param relationCursor cursor de la tabla.
     * @return relación.
     */
    private Relation createRelation(Cursor relationCursor) {
        Relation relation = new Relation();
        relation.setId(DataBaseHelper.getLong(relationCursor, "rela_id"));
        relation.setAttribute(DataBaseHelper.getString(relationCursor,
                "rela_attribute"));
        relation.setOperation(
                DataBaseHelper.getString(relationCursor, "rela_operation"));
        relation.setReviID(
                DataBaseHelper.getLong(relationCursor, "rela_revi_id"));
        relation.setObjectType(DataBaseHelper.getString(relationCursor,
                "rela_object_type"));
        // Runs one more query per relation, so reading a review with many relations costs one
        // extra lookup each.
        relation.setChanges(this.changesBR.listRelaID(relation.getId()));
        return relation;
    }

    /**
     * Obtiene el ContentProvider
     *
     * @return client
     */
    private ContentProviderClient getProvider() {
        // Acquires a new client on every call, so each caller owns it and must release it.
        return FieldServiceApplication.getContext().getApplicationContext().getContentResolver()
                .acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
    }

    /**
     * Returns the number of relations deleted for the review; it stays 0 when nothing matched or
     * the delete threw.
     */
    public int deleteAll(int reviID) {
        String where = String.format("%s == ? ", "rela_revi_id");
        String whereArgs[] = {String.valueOf(reviID)};
        int result = 0;
        ContentProviderClient client = null;
        try {
            client = this.getProvider();
            // tabla
            Uri contentUri = URIBuilder.getInstance().createURI("AFLS_RELATIONS", null);
            // elimina las relaciones del review
            result = client.delete(contentUri, where, whereArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (client != null) {
                client.release();
            }
        }

        return result;
    }

}
