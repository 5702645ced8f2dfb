/*
 * Records and checks, per order, whether its survey was answered, using the AFLS_ORDER_SURVEY
 * table. Each call opens a database from a new DataBaseHelper and closes it before returning; add
 * writes a row, and isSurveyWasAnswered counts the answered rows for an order.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

public class OrderSurveyFacade {
	
	private final String LOG = "OrderSurveyFacade";
	
	private static OrderSurveyFacade _instance;
	
	private OrderSurveyFacade(){};
	
	public static OrderSurveyFacade getInstance(){
		if(_instance==null)
			_instance = new OrderSurveyFacade();
		return _instance;
	}
	/**Inserta una nueva encuesta respondida en bd
	 * 
	 * @param idOrder
	 * @param idSurvey
	 * @param wasAnswered
	 */
	public void add(long idOrder, long idSurvey, int wasAnswered){
		
		DataBaseHelper dbH = new DataBaseHelper();
		SQLiteDatabase db = dbH.getReadableDatabase();
		ContentValues cv = new ContentValues();	
		
		try{
			cv.put("ORD_SUR_ORDER_ID", idOrder);
			cv.put("ORD_SUR_SURVEY_ID", idSurvey);
			cv.put("ORD_SUR_WAS_ANSWERED", wasAnswered);
		
			// CONFLICT_REPLACE removes any row that breaks a unique constraint and inserts this
			// one, so adding an existing pair again overwrites its answered flag.
			db.insertWithOnConflict("AFLS_ORDER_SURVEY", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		
		} catch(SQLiteConstraintException exc) {
			Log.d(LOG, "=> El valor fue remplazado");
		} catch (SQLException e) {
			Log.d(LOG, "=> "+e.getMessage());
		} finally {
			// Runs even when the insert throws, so the database is always closed.
			db.close();
		}
	}
	/**Retorna true si la encuesta de la orden fue respondida
	 * 
	 * @param idOrder
	 * @return
	 */
	public boolean isSurveyWasAnswered(long idOrder){
		int count = 0;
		DataBaseHelper dbH = new DataBaseHelper();
		SQLiteDatabase db = dbH.getReadableDatabase();
		
		// Only rows whose ORD_SUR_WAS_ANSWERED is exactly 1 are counted.
		Cursor c = db.rawQuery(" SELECT  count(*) FROM " + "AFLS_ORDER_SURVEY"
				+ "  WHERE " + "ORD_SUR_ORDER_ID" + " = " + idOrder 
				+ " AND " + "ORD_SUR_WAS_ANSWERED" + " = 1 ", null);
		
				
		if(c!=null){
			// count(*) returns a single row, so the loop reads it once; for example, two answered
			// rows give 2 and the method returns true.
			while( c.moveToNext() )
				count = c.getInt(0);
			c.close();
		}
		
		db.close();
		
		if( count >0 )
			return true;
		else
			return false;
	}
	
	
}
