// Stand-in for requery's sqlite-android (not served here): hands every call on to Android's own SQLite.
package io.requery.android.database.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase.CursorFactory

abstract class SQLiteOpenHelper(context: Context, name: String?, factory: CursorFactory?, version: Int) {
    private val helper = object : android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
        override fun onCreate(db: android.database.sqlite.SQLiteDatabase) =
            this@SQLiteOpenHelper.onCreate(SQLiteDatabase(db))

        override fun onUpgrade(db: android.database.sqlite.SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            this@SQLiteOpenHelper.onUpgrade(SQLiteDatabase(db), oldVersion, newVersion)
    }

    abstract fun onCreate(db: SQLiteDatabase)

    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    /**
     * Each read wraps the database in a new object, whereas requery's helper returns one cached
     * instance.
     */
    val writableDatabase: SQLiteDatabase get() = SQLiteDatabase(helper.writableDatabase)

    val readableDatabase: SQLiteDatabase get() = SQLiteDatabase(helper.readableDatabase)
}
