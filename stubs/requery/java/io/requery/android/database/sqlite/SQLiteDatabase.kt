// Stand-in for requery's sqlite-android (not served here): hands every call on to Android's own SQLite.
package io.requery.android.database.sqlite

import android.content.ContentValues
import android.database.Cursor

/**
 * Every member passes its arguments unchanged to the wrapped Android database, returning its
 * result.
 */
class SQLiteDatabase(private val db: android.database.sqlite.SQLiteDatabase) {
    val isOpen: Boolean get() = db.isOpen

    fun close() = db.close()

    fun execSQL(sql: String) = db.execSQL(sql)

    fun rawQuery(sql: String, selectionArgs: Array<String>?): Cursor = db.rawQuery(sql, selectionArgs)

    fun query(
        table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        groupBy: String?, having: String?, orderBy: String?
    ): Cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)

    fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long =
        db.insert(table, nullColumnHack, values)
}
