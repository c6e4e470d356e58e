/*
 * Provides EventsDatabase's Room plumbing. createOpenHelper builds the SQLite helper at schema
 * version 1; its onCreate makes the events table and its onOpen hands the database to
 * RoomDatabase. createInvalidationTracker watches only the events table. EventsDao() creates one
 * EventsDao_Impl per database on first use, and clearAllTables empties the table in a transaction.
 */
package com.ralleria.calendar.pro.databases;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralleria.calendar.pro.interfaces.EventsDao;
import com.ralleria.calendar.pro.interfaces.EventsDao_Impl;

/**
 * The part of EventsDatabase that room-compiler would generate: the open helper that creates the
 * events table, the invalidation tracker and the DAO. Room.databaseBuilder finds it by name.
 */
public final class EventsDatabase_Impl extends EventsDatabase {
  /**
   * The field is volatile so that a DAO published inside the synchronized block is seen fully
   * built by threads that read it outside the lock.
   */
  private volatile EventsDao _eventsDao;

  // Column names and order as EventsDao_Impl writes and reads them.
  private static final String CREATE_EVENTS = "CREATE TABLE IF NOT EXISTS `events` ("
      + "`color` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `start_ts` INTEGER NOT NULL, "
      + "`end_ts` INTEGER NOT NULL, `title` TEXT, `location` TEXT, `description` TEXT, "
      + "`reminder_1_minutes` INTEGER NOT NULL, `reminder_2_minutes` INTEGER NOT NULL, "
      + "`reminder_3_minutes` INTEGER NOT NULL, `reminder_1_type` INTEGER NOT NULL, "
      + "`reminder_2_type` INTEGER NOT NULL, `reminder_3_type` INTEGER NOT NULL, "
      + "`repeat_interval` INTEGER NOT NULL, `repeat_rule` INTEGER NOT NULL, `repeat_limit` INTEGER NOT NULL, "
      + "`repetition_exceptions` TEXT, `attendees` TEXT, `import_id` TEXT, `time_zone` TEXT, "
      + "`flags` INTEGER NOT NULL, `event_type` INTEGER, `parent_id` INTEGER, `last_updated` INTEGER, "
      + "`source` TEXT, `company_id` TEXT, `user_id` TEXT, `event_reference_id` TEXT, "
      + "`activity_event_type` TEXT, `other_details` TEXT, `date` TEXT)";

  @NonNull
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // The argument is schema version 1; onUpgrade does nothing.
    final SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase db) {
        // This runs only when the database file is created. IF NOT EXISTS also skips a table that
        // is already there.
        db.execSQL(CREATE_EVENTS);
      }

      @Override
      public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set up on every open, before any query runs
        // on this connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    };
    // Uses the helper factory from the Room configuration, with the name given to
    // Room.databaseBuilder ("events.db").
    return configuration.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(callback)
            .build());
  }

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "events");
  }

  @Override
  public void clearAllTables() {
    // This throws when called on the main thread, unless main-thread queries were allowed in the
    // builder.
    assertNotMainThread();
    final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction; endTransaction in finally rolls it back if
      // setTransactionSuccessful was not reached.
      beginTransaction();
      db.execSQL("DELETE FROM `events`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public EventsDao EventsDao() {
    // Double-checked locking: the unsynchronized check skips the lock once the DAO exists, and the
    // second check inside the lock stops two threads from each creating one.
    if (_eventsDao == null) {
      synchronized (this) {
        if (_eventsDao == null) {
          _eventsDao = new EventsDao_Impl(this);
        }
      }
    }
    return _eventsDao;
  }
}
