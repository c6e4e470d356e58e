package com.ralleria.calendar.pro.databases

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ralleria.calendar.pro.interfaces.EventsDao

/**
 * The module's Room database, one table: events. Room builds EventsDatabase_Impl, which holds the
 * open helper and the table.
 */
abstract class EventsDatabase : RoomDatabase() {

    abstract fun EventsDao(): EventsDao

    companion object {
        @Volatile
        private var db: EventsDatabase? = null

        fun getInstance(context: Context): EventsDatabase {
            if (db == null) {
                synchronized(EventsDatabase::class) {
                    if (db == null) {
                        db = Room.databaseBuilder(context.applicationContext, EventsDatabase::class.java, "events.db").build()
                    }
                }
            }
            return db!!
        }

        // Closes the database; the next getInstance opens it again.
        fun destroyInstance() {
            synchronized(EventsDatabase::class) {
                db?.close()
                db = null
            }
        }
    }
}
