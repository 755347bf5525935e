/*
 * Stores cars in a SQLite table CARS, with an integer row key plus one text column per car field.
 * A new database is created with the base columns and then altered to add HUMANDATE, the same
 * change an upgrade from version 1 makes, so both routes end with the same schema. saveCar keeps
 * one row per publication id, and getAllCars reads every row back into Car objects.
 */
package com.valmeren.wsapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBManager extends SQLiteOpenHelper {

    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL = "CREATE TABLE IF NOT EXISTS CARS (_ID INTEGER PRIMARY KEY, IDPUBLICATION STRING, BRAND STRING, MODEL STRING, PRICE STRING, THUMBNAIL STRING);";
        db.execSQL(SQL);
        // Runs the upgrade step directly so a new database also gets the HUMANDATE column. Without
        // it, saveCar and getAllCars would name a column that does not exist.
        onUpgrade(db, 1, 2);
    }

    /**
     * Runs the same ALTER whatever oldVersion and newVersion are. It is reached from onCreate and
     * when a version 1 file is opened at version 2.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("ALTER TABLE CARS ADD COLUMN HUMANDATE STRING;");
    }

    /* SAVE METHOD */
    public boolean saveCar(Car car) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IDPUBLICATION", car.IdPublication);
        contentValues.put("BRAND", car.Brand);
        contentValues.put("MODEL", car.Model);
        contentValues.put("PRICE", car.Price);
        contentValues.put("THUMBNAIL", car.Thumbnail);
        contentValues.put("HUMANDATE", car.HumanDate);

        // Deleting first means saving the same publication id twice leaves a single row holding
        // the latest values.
        db.delete("CARS", "IDPUBLICATION = ?", new String[] { car.IdPublication });
        // insert returns the new row id, or -1 on failure, so only a positive id counts as
        // success.
        return db.insert("CARS", null, contentValues) > 0;
    }

    /**
     * Returns an empty list when the table has no rows. The database stays open until the caller
     * closes the helper.
     */
    public List<Car> getAllCars() {
        List<Car> carList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM CARS", null);
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Rows are visited by absolute position, and columns are looked up by name, so
                // their order in the table does not matter.
                cursor.moveToPosition(i);
                Car car = new Car();
                car.Brand = cursor.getString(cursor.getColumnIndex("BRAND"));
                car.Model = cursor.getString(cursor.getColumnIndex("MODEL"));
                car.IdPublication = cursor.getString(cursor.getColumnIndex("IDPUBLICATION"));
                car.Price = cursor.getString(cursor.getColumnIndex("PRICE"));
                car.Thumbnail = cursor.getString(cursor.getColumnIndex("THUMBNAIL"));
                car.HumanDate = cursor.getString(cursor.getColumnIndex("HUMANDATE"));
                carList.add(car);
            }
        }
        cursor.close();

        return carList;
    }
}
