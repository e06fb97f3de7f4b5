/*
 * Stores seen sum strings in a single SQLite table, through the requery SQLite classes.
 * isInDatabaseOrInsert acts as a check-and-record step, count reports how many rows exist, and
 * selectItems returns the stored sums. Each method opens the database itself.
 */
package de.briratra.lebensmittel_warnung.utils.helper

import android.content.ContentValues
import android.content.Context
import de.briratra.lebensmittel_warnung.model.Items
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context): SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DATABASE_CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table, so all stored sums are lost when DB_VERSION rises.
        db.execSQL(DATABASE_DROP)
        onCreate(db)
    }

    fun count(): Int {
        var count = 0
        val db = this.readableDatabase
        if (db.isOpen) {
            // Loads every row only to read the cursor count.
            val c = db.rawQuery("select * from $DB_TABLE", null)
            count = c.count
            c.close()
            db.close()
        }
        return count
    }

    /**
     * Returns true only when no row had this exact text and an insert was made. It returns false
     * when the text already exists or the database is not open.
     */
    fun isInDatabaseOrInsert(sum: String?): Boolean {
        val db = writableDatabase

        if (db.isOpen) {
            val where = "$COLUMN_SUMME=?"
            // The value is bound as an argument, and a null sum is compared as the text null.
            val c = db.query(DB_TABLE, arrayOf(COLUMN_SUMME), where, arrayOf(sum.toString()), null, null, null)
            if (c.count < 1) {
                c.close()
                val values = ContentValues()
                values.put(COLUMN_SUMME, sum)

                db.insert(DB_TABLE, null, values)
                return true
            } else{
                c.close()
                db.close()
            }
        }
        return false
    }

    fun selectItems(): ArrayList<Items> {
        val alleEintraege : ArrayList<Items> = ArrayList()
        val db = this.readableDatabase

        if (db.isOpen) {
            // Sorted as text, not as numbers: sums 10 and 9 come back as 9 then 10.
            val c = db.query(DB_TABLE, arrayOf(COLUMN_ID, COLUMN_SUMME), null, null, null, null, "$COLUMN_SUMME DESC")
            if (c.moveToFirst()) {
                do {
                    val e = Items()

                    e.sum = c.getString(1)

                    alleEintraege.add(e)
                } while (c.moveToNext())
            }
            c.close()
            db.close()
        }

        return alleEintraege
    }

    companion object {
        private const val DB_VERSION = 2
        private const val DB_NAME = "database.db"
        const val DB_TABLE = "meldungen"

        const val COLUMN_ID = "_id"
        const val COLUMN_SUMME = "_sum"

        private const val DATABASE_CREATE = "CREATE TABLE $DB_TABLE ("+
                "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "$COLUMN_SUMME TEXT NOT NULL);"

        private const val DATABASE_DROP = "DROP TABLE IF EXISTS $DB_TABLE;"
    }
}
