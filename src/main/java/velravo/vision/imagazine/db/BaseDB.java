/*
 * Gives each table wrapper built on it its own MyDBOpenHelper, created from the context.
 */
package velravo.vision.imagazine.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDB {
	public SQLiteOpenHelper dbHelper;
	
	public BaseDB(Context context){
		dbHelper = new MyDBOpenHelper(context);
	}
	
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}
	
}
