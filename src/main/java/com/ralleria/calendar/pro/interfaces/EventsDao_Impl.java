/*
 * Implements EventsDao for the events table using Room. An insertion adapter writes all 31 columns
 * of an Event. SharedSQLiteStatement fields hold the fixed UPDATE and DELETE statements. Each read
 * method builds or acquires a RoomSQLiteQuery, binds its arguments, runs it through DBUtil.query
 * and turns the rows into Event objects or plain ids. Every write runs inside its own database
 * transaction and hands back any shared statement it acquired. Reads open no transaction, but they
 * always close the cursor and release the query. A single Converters instance encodes the
 * repetition exceptions list on write and decodes it on read.
 */
package com.ralleria.calendar.pro.interfaces;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralleria.calendar.pro.helpers.Converters;
import com.ralleria.calendar.pro.models.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are final and set in the constructor. The only state that changes between calls lives
 * inside Room's objects: the lock and cached compiled statement in each SharedSQLiteStatement, and
 * Room's pool of query objects. The public methods can therefore be called in any order and in any
 * mix once the DAO exists.
 */
public final class EventsDao_Impl implements EventsDao {
  /**
   * The one database every statement here is compiled on and every transaction is opened on.
   * Android SQLite transactions nest per thread. If a caller already holds a transaction on this
   * thread, each write below joins it and is only committed when the outer transaction ends
   * successfully.
   */
  private final RoomDatabase __db;

  /**
   * The adapter's createQuery text and its bind method together define the insert. Placeholder n
   * in the SQL receives whatever bind writes at index n. Adding or reordering a column means
   * changing both in the same way so that all 31 positions stay aligned.
   */
  private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  /**
   * Each SharedSQLiteStatement compiles its SQL on the first acquire and reuses that compiled
   * statement afterwards. If another caller still holds it, acquire compiles a separate one
   * instead. Every acquire must be followed by release, so the cached statement becomes available
   * again. This one backs resetEventType.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetEventType;

  /**
   * Backs updateImportIdAndSource. Parameter 1 is the new import_id, 2 is the new source and 3 is
   * the id of the row to change.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateImportIdAndSource;

  /**
   * Backs updateRepeatLimit. Parameter 1 is the new limit and parameter 2 is the row id, so the
   * value comes before the key.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRepeatLimit;

  /**
   * Backs updateRepetitionExceptions. Parameter 1 takes a string that is already encoded, not the
   * list type that Event carries. Parameter 2 is the row id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRepetitionExceptions;

  /**
   * Backs deleteByUserCompanyActivityType. All three parameters are strings compared with =, so
   * binding NULL to any of them makes the statement match no row at all.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserCompanyActivityType;

  /**
   * Backs deleteByUserCompanyReferenceId. It filters on user id, company id and event reference
   * id, bound in that order at indices 1, 2 and 3.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserCompanyReferenceId;

  /**
   * Backs deleteByCompanyUserReference. Despite the order of words in the method name, its
   * parameters bind user id first, then company id, then event reference id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCompanyUserReference;

  /**
   * One converter owned by this DAO and shared by the insert adapter and every full-row read.
   * listToString encodes repetition exceptions into column 17 on write, and stringToList decodes
   * the stored text on read, so both directions go through this instance.
   */
  private final Converters __converters = new Converters();

  /**
   * Only creates the statement objects. No SQL is compiled or executed here; that waits until a
   * method first acquires a statement or runs a query, so constructing the DAO does not itself
   * touch the database.
   */
  public EventsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room calls createQuery to obtain the SQL once when compiling. It calls bind once for each
    // entity inserted, just before executing, so bind must fill every one of the 31 placeholders
    // for each Event.
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE changes what happens on a conflict with a primary key or unique constraint:
        // SQLite deletes the conflicting row and inserts this one. Re-inserting an Event that
        // conflicts with an existing row therefore overwrites every column instead of failing. The
        // column list fixes the placeholder numbering that bind follows.
        return "INSERT OR REPLACE INTO `events` (`color`,`id`,`start_ts`,`end_ts`,`title`,`location`,`description`,`reminder_1_minutes`,`reminder_2_minutes`,`reminder_3_minutes`,`reminder_1_type`,`reminder_2_type`,`reminder_3_type`,`repeat_interval`,`repeat_rule`,`repeat_limit`,`repetition_exceptions`,`attendees`,`import_id`,`time_zone`,`flags`,`event_type`,`parent_id`,`last_updated`,`source`,`company_id`,`user_id`,`event_reference_id`,`activity_event_type`,`other_details`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Writes each Event property into its numbered slot. Nullable properties are checked first
      // because the bind calls take primitives or non-null strings, and SQL NULL is bound instead.
      // Primitive properties (times, reminder values, repeat fields, flags and color) are bound
      // directly, so rows written here never hold NULL in those columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        // Color is bound at index 1 only because it leads the column list. The read paths do not
        // pass it to the Event constructor; they restore it afterwards with setColor.
        stmt.bindLong(1, value.getColor());
        // id is a nullable Long. A null id binds SQL NULL, which lets SQLite assign a new rowid if
        // the column is an integer primary key. A set id targets that exact row and, through OR
        // REPLACE, overwrites it if it already exists.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        // start_ts and end_ts are bound as plain longs. The range queries below compare these two
        // columns numerically with their toTs, fromTs and start arguments, so the values stored
        // here must be in the same unit as those arguments.
        stmt.bindLong(3, value.getStartTs());
        stmt.bindLong(4, value.getEndTs());
        // A null title, location or description is stored as NULL. searchEvents tests these three
        // columns with LIKE, and LIKE against NULL is never true, so a NULL field can never be the
        // one that makes a row match a search.
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocation());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        // The three reminder minute counts and the three reminder types are Java ints, widened by
        // bindLong and narrowed back with getInt on read. getEventsWithReminders skips rows whose
        // reminder_1_minutes equals -1, so that value has meaning when an event is written.
        stmt.bindLong(8, value.getReminder1Minutes());
        stmt.bindLong(9, value.getReminder2Minutes());
        stmt.bindLong(10, value.getReminder3Minutes());
        stmt.bindLong(11, value.getReminder1Type());
        stmt.bindLong(12, value.getReminder2Type());
        stmt.bindLong(13, value.getReminder3Type());
        // repeat_interval is bound as it is. The range queries split rows on it: 0 means
        // non-repeating and any other value means repeating. A row's interval therefore decides
        // which of those queries can ever return it.
        stmt.bindLong(14, value.getRepeatInterval());
        stmt.bindLong(15, value.getRepeatRule());
        // repeat_limit is bound as a long here, and updateRepeatLimit can later overwrite it on
        // its own without touching the other repeat fields.
        stmt.bindLong(16, value.getRepeatLimit());
        final String _tmp;
        // The exceptions list is encoded with the shared converter before binding. The converter
        // may return null, in which case the column is left NULL; readers pass that NULL back
        // through stringToList rather than assuming a default value.
        _tmp = __converters.listToString(value.getRepetitionExceptions());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        // attendees, import_id and time_zone follow the same rule: a null value is stored as SQL
        // NULL. import_id matters later, because getEventByImportId and the imported-event queries
        // filter on it, and a NULL import_id fails both the = and the != comparisons those queries
        // use.
        if (value.getAttendees() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAttendees());
        }
        if (value.getImportId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getImportId());
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTimeZone());
        }
        // flags is a primitive int and is always bound, so the column is never NULL for rows
        // inserted here.
        stmt.bindLong(21, value.getFlags());
        // event_type is a nullable Long. A row stored with NULL event_type is never selected by
        // event_type IN (...) or event_type = ?, and resetEventType leaves it untouched. Any
        // caller that relies on filtering by type must therefore set it.
        if (value.getEventType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getEventType());
        }
        // parent_id holds another event's id or NULL. getIdsByParentIds finds child rows by this
        // column, so a row with NULL here is never returned by any parent lookup.
        if (value.getParentId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getParentId());
        }
        // last_updated is a nullable Long written as NULL when absent. The read paths keep the
        // difference between NULL and 0 by checking isNull before getLong.
        if (value.getLastUpdated() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getLastUpdated());
        }
        // source is compared by equality in getEventsBySource and getImportedEventIdsBySource. A
        // row stored with NULL source is therefore returned by neither method, whatever argument
        // is passed.
        if (value.getSource() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSource());
        }
        // company_id, user_id, event_reference_id and activity_event_type, bound at 26 to 29, are
        // the keys that most lookups and all three deletes filter on with =. A row written with
        // any of these as NULL cannot be found or deleted through the filters that use that
        // column.
        if (value.getCompanyId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCompanyId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getUserId());
        }
        if (value.getEventReferenceId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getEventReferenceId());
        }
        if (value.getActivityEventType() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getActivityEventType());
        }
        // other_details is a free string column. No query in this DAO filters on it, so its value
        // only comes back through the full-row reads.
        if (value.getOtherDetails() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getOtherDetails());
        }
        // date fills the 31st and last slot, matching the final placeholder in the VALUES list. It
        // is a separate string column and plays no part in the numeric start_ts and end_ts range
        // comparisons.
        if (value.getDate() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getDate());
        }
      }
    };
    // Rewrites event_type to the literal 1 for every row whose type equals the bound value. For
    // example, oldEventTypeId 5 turns every type-5 row into a type-1 row. The target value 1 is
    // fixed in the SQL text, not passed as a parameter.
    this.__preparedStmtOfResetEventType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE events SET event_type = 1 WHERE event_type = ?";
        return _query;
      }
    };
    // Sets both text columns in one statement, so a row never ends up with one of them updated and
    // the other not. The id is matched exactly, and at most the rows with that id change.
    this.__preparedStmtOfUpdateImportIdAndSource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE events SET import_id = ?, source = ? WHERE id = ?";
        return _query;
      }
    };
    // Changes only repeat_limit. repeat_interval and repeat_rule keep their stored values, so the
    // row stays repeating or non-repeating exactly as before.
    this.__preparedStmtOfUpdateRepeatLimit = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE events SET repeat_limit = ? WHERE id = ?";
        return _query;
      }
    };
    // Replaces the whole stored exceptions string in one write. There is no append, so the caller
    // must supply the complete new encoded value, including any exceptions already present.
    this.__preparedStmtOfUpdateRepetitionExceptions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE events SET repetition_exceptions = ? WHERE id = ?";
        return _query;
      }
    };
    // Created but never kept or used by any method
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM events WHERE source = ? AND import_id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE events SET start_ts=?, end_ts = ? WHERE id = ?";
        return _query;
      }
    };
    // Deletes every row matching all three keys. Nothing limits the count, so several rows sharing
    // the same user, company and activity type are removed together.
    this.__preparedStmtOfDeleteByUserCompanyActivityType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM events WHERE user_id=? AND company_id=? AND activity_event_type=?";
        return _query;
      }
    };
    // Deletes by the user, company and reference id triple. All matching rows are removed, not
    // just the first one a lookup would return.
    this.__preparedStmtOfDeleteByUserCompanyReferenceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM events WHERE user_id=? AND company_id=? AND event_reference_id=?";
        return _query;
      }
    };
    // Selects the same rows as the statement above, because the extra space after DELETE does not
    // change how SQLite parses the statement. Its bind order is likewise user, company, reference
    // id.
    this.__preparedStmtOfDeleteByCompanyUserReference = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM events WHERE user_id=? AND company_id=? AND event_reference_id=?";
        return _query;
      }
    };
    // Created but never kept or used by any method
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM events";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one event and returns the row id SQLite reports for it. The insert runs in
   * its own transaction. setTransactionSuccessful is only reached if insertAndReturnId returns
   * normally, so on failure endTransaction rolls the write back and the exception reaches the
   * caller with no id returned.
   */
  @Override
  public long insertEvent(final Event event) {
    // Rejects a call made from inside a Room suspending (coroutine) transaction. Every method in
    // this class performs this check before its SQL runs, so blocking and suspending database
    // access are never mixed on the same path.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId acquires the adapter's compiled statement, calls bind, executes the
      // insert, releases the statement and returns the inserted row's rowid. When OR REPLACE
      // removes a conflicting row first, the value returned is the rowid of the row that replaced
      // it.
      final long _result = __insertionAdapterOfEvent.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      // Returning from inside try is fine here: the finally block still runs endTransaction, which
      // commits because the transaction was marked successful on the line before.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Moves every event of type oldEventTypeId to type 1. For example, rows typed 3, 5 and 5 with
   * oldEventTypeId 5 end up typed 3, 1 and 1. Calling it with 1 rewrites type-1 rows to 1 and
   * changes nothing. The affected row count is discarded, so the caller cannot tell whether any
   * row matched.
   */
  @Override
  public void resetEventType(final long oldEventTypeId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts. The bound value
    // stays on the statement until it is released, so the same value is used when it executes
    // inside the transaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetEventType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, oldEventTypeId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed. The value is not kept, so this
      // method gives no signal when no row had the old type.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Both steps sit in finally, so the transaction ends and the statement returns to its shared
      // slot even if the update throws. Without the release, this statement would still count as
      // held and every later call would have to compile a fresh one.
      __db.endTransaction();
      __preparedStmtOfResetEventType.release(_stmt);
    }
  }

  /**
   * Sets import_id and source on the row with this id. Either value may be null, which stores
   * NULL; that row then drops out of the import and source queries, because NULL fails their = and
   * != tests. An id with no matching row updates nothing and raises no error.
   */
  @Override
  public void updateImportIdAndSource(final String newImportId, final String newSource,
      final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImportIdAndSource.acquire();
    int _argIndex = 1;
    // A null import id is bound as SQL NULL rather than skipped. Every placeholder is filled, so
    // the column is actively cleared instead of being left unchanged.
    if (newImportId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newImportId);
    }
    // The index is set explicitly before each binding, so the index order follows the placeholder
    // order in the SQL: import_id, then source, then id.
    _argIndex = 2;
    if (newSource == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newSource);
    }
    _argIndex = 3;
    // The row id is a primitive long, so it needs no null branch and is always bound at index 3.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateImportIdAndSource.release(_stmt);
    }
  }

  /**
   * Sets repeat_limit on the row with this id and leaves the other columns unchanged. A missing id
   * updates nothing. The write is committed on its own unless the caller already holds a
   * transaction on this thread.
   */
  @Override
  public void updateRepeatLimit(final long repeatLimit, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRepeatLimit.acquire();
    int _argIndex = 1;
    // Parameter 1 is the limit and parameter 2 is the id, matching the SQL's SET-then-WHERE order.
    // Swapping these two bindings would update the wrong row, or no row, without any error.
    _stmt.bindLong(_argIndex, repeatLimit);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Runs inside the transaction opened just above. A failure skips setTransactionSuccessful,
      // so the limit is rolled back instead of being partly written.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRepeatLimit.release(_stmt);
    }
  }

  /**
   * Stores a pre-encoded exceptions string on one row. The read paths decode this column with
   * Converters.stringToList, so the value passed here must use the encoding that the converter
   * understands, or later reads will not return the intended list.
   */
  @Override
  public void updateRepetitionExceptions(final String newRepetitionExceptions, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRepetitionExceptions.acquire();
    int _argIndex = 1;
    // Passing null clears the column to NULL. The next read of this row hands that NULL to
    // stringToList instead of seeing any empty text.
    if (newRepetitionExceptions == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newRepetitionExceptions);
    }
    _argIndex = 2;
    // The id goes to index 2, after the exceptions string, following the order of the placeholders
    // in the UPDATE text.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRepetitionExceptions.release(_stmt);
    }
  }

  /**
   * Removes every event for this user and company with the given activity type. The filter uses =,
   * so passing null for any argument binds NULL and deletes nothing; it does not delete rows whose
   * value in that column is NULL.
   */
  @Override
  public void deleteByUserCompanyActivityType(final String userId, final String companyId,
      final String activityEventType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserCompanyActivityType.acquire();
    int _argIndex = 1;
    // userId, companyId and activityEventType fill indices 1, 2 and 3 in exactly the method's
    // parameter order. Each one has its own null branch, because bindString does not accept null.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    if (activityEventType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, activityEventType);
    }
    // The delete runs only after all three parameters are bound, and inside its own transaction,
    // so a failure partway through leaves the table unchanged.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserCompanyActivityType.release(_stmt);
    }
  }

  /**
   * Removes every row matching the user, company and reference id.
   * getEventIdByUserCompanyReference reads the same triple, so after this call that lookup returns
   * its not-found value of 0 for these arguments.
   */
  @Override
  public void deleteByUserCompanyReferenceId(final String userId, final String companyId,
      final String eventReferenceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserCompanyReferenceId.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    if (eventReferenceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventReferenceId);
    }
    // Committed as one unit. If several rows share the triple, either all of them are deleted or,
    // on failure, none are.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserCompanyReferenceId.release(_stmt);
    }
  }

  /**
   * Selects exactly the rows that deleteByUserCompanyReferenceId selects, with the same argument
   * order. Although the method name lists company first, the first argument is still the user id.
   */
  @Override
  public void deleteByCompanyUserReference(final String userId, final String companyId,
      final String eventReferenceId) {
    __db.assertNotSuspendingTransaction();
    // This method uses its own shared statement rather than the one used by
    // deleteByUserCompanyReferenceId, so calls to the two methods never wait for or reuse each
    // other's compiled statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCompanyUserReference.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    if (eventReferenceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventReferenceId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByCompanyUserReference.release(_stmt);
    }
  }

  /**
   * Deletes the rows whose id appears in the list. The SQL is assembled on every call because the
   * number of placeholders equals the list size, so it is compiled with compileStatement instead
   * of a shared statement. Example: ids [4, 9, 9] gives IN (?,?,?) and removes rows 4 and 9; the
   * repeated 9 does no harm.
   */
  @Override
  public void deleteEventsByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM events WHERE id IN (");
    final int _inputSize = ids.size();
    // appendPlaceholders writes one ? per element, separated by commas. An empty list gives IN (),
    // which SQLite accepts and which matches no row, so the call then deletes nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled before the transaction starts. Binding then walks the same list
    // that set the placeholder count, so the element count and the number of ? always agree.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // A null element binds NULL, and id IN (NULL) is never true, so a null entry removes nothing
    // but still uses a placeholder. Each element takes one SQL host parameter, so the list length
    // is limited by SQLite's maximum number of parameters per statement.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution itself is inside the transaction. The rollback rule is the same as for
    // the shared-statement writes: a failure before setTransactionSuccessful undoes the delete.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every event for this user with the given activity type, across all companies, because
   * company_id is not part of the filter. Passing null for either argument binds NULL and returns
   * an empty list. Rows come back in whatever order SQLite scans them, since there is no ORDER BY.
   */
  @Override
  public List<Event> getEventsByUserActivityType(final String userId,
      final String activityEventType) {
    final String _sql = "SELECT * FROM events WHERE user_id=? AND activity_event_type=?";
    // RoomSQLiteQuery.acquire takes a query object from Room's shared pool and records that two
    // arguments will be bound. The finally block releases it back to the pool, and after that this
    // instance must not be used, because another query may reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (activityEventType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityEventType);
    }
    // Here the suspending-transaction check comes after binding, but it still happens before any
    // SQL runs.
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the statement without copying the cursor and without a cancellation
    // signal. It returns a live cursor over the database, and every read below takes place before
    // that cursor is closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row loop, so the column order of
      // SELECT * does not matter. If any of these 31 names is missing from the result,
      // getColumnIndexOrThrow throws IllegalArgumentException, and the finally block still closes
      // the cursor and releases the query.
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // getCount sizes the list in advance. A result with no rows gives an empty list, never null.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both advances and tests for more
      // rows. The loop builds exactly one Event per returned row.
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        // id is checked with isNull before being read because it is a Long that may be null, and
        // getLong alone cannot express that. A NULL id becomes a null Long rather than 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        // start_ts and end_ts are read as primitive longs without a null check, matching the
        // insert path, which always binds them.
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        // The reminder and repeat fields are read with getInt, which narrows the stored 64-bit
        // value. Values written through the insert adapter came from Java ints, so they fit.
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        // The exceptions column is read as raw text, which may be null, and decoded by the same
        // Converters instance the insert adapter used to encode it.
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        // event_type, parent_id and last_updated use the same isNull-then-getLong pattern, keeping
        // NULL as null so callers can tell a missing value from 0.
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        // The arguments must follow Event's constructor order exactly: 30 values, from id through
        // date. Color is not among them.
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        // Color is applied after construction through setColor. Every full-row read must include
        // this step, or the returned Event keeps whatever color its constructor assigns instead of
        // the stored one.
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query both run in finally, so an exception during
      // mapping still frees both. The cursor is closed first, because release hands the query
      // object back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects the same rows as getEventsByUserCompanyActivityType: user, company and activity type
   * are all matched with =. Every match is returned in a list, and null in any argument gives an
   * empty list.
   */
  @Override
  public List<Event> listEventsByActivityType(final String userId, final String companyId,
      final String activityEventType) {
    final String _sql = "SELECT * FROM events WHERE user_id=? AND company_id=? AND activity_event_type=?";
    // The argument count passed to acquire tells Room how many bound values to apply when the
    // query runs, so it must equal the number of ? in the SQL, here three.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The binding order is user, company, activity type, the same as the parameter order and the
    // placeholder order in the WHERE clause.
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    if (activityEventType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityEventType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // The mapping below is identical to the other full-row reads. Any change to Event's
      // constructor or to the table's columns has to be repeated in every one of these blocks.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        // repeat_limit is read with getLong, unlike the int-sized repeat fields, matching the long
        // it was bound from and the long that updateRepeatLimit writes.
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        // flags is read as a plain int, the same width it was bound from on insert.
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        // Color is again set last, after the constructor, from the index found by name before the
        // loop.
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches full rows for the given ids. An id with no row is skipped silently, and a repeated id
   * in the list still matches its row only once, so the result can be shorter than the input. It
   * is also not in input order, because the SQL has no ORDER BY.
   */
  @Override
  public List<Event> getEventsByIds(final List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SELECT text is built in pieces only because the IN list has variable length. The
    // finished text is SELECT * FROM events WHERE id IN (?,...,?), with one ? per id.
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM events WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is 0 fixed arguments plus one per list element. For ids [1, 2], the query
    // carries 2 bound values at indices 1 and 2.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null element binds NULL and matches nothing. An empty list leaves the IN list empty, and
    // the method returns an empty list without error.
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // The capacity hint comes from the actual row count, which is at most the number of distinct
      // ids that exist in the table.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        // The color for each Event comes from this row's own color column. Identical ids in the
        // input never produce two objects sharing one row's color.
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like getEventsByIds but keeps only rows whose import_id passes the != test against the
   * quoted literal in the SQL. Rows with NULL import_id fail that test too, because a comparison
   * with NULL is never true. Missing ids and rows that fail the test are both simply left out.
   */
  @Override
  public List<Event> getImportedEventsByIds(final List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM events WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The IN list is closed before the extra condition is appended. That condition adds no
    // placeholder, so the argument count stays equal to the list size.
    _stringBuilder.append(") AND import_id != \"\"");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The acquire count comes only from the list; the import condition in the SQL is literal text
    // and takes no part in binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of rows whose parent_id is in the list, one entry per matching row. A parent
   * with three child rows contributes three ids, and a parent with none contributes nothing. The
   * order is not specified.
   */
  @Override
  public List<Long> getIdsByParentIds(final List<Long> parentIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT id FROM events WHERE parent_id IN (");
    final int _inputSize = parentIds.size();
    // One placeholder per parent id. An empty list gives parent_id IN (), which matches no row, so
    // the result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : parentIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only id is selected, so column 0 is read directly instead of looking up a name. A NULL id
      // becomes a null element in the list.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getLong(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows where title, location or description is LIKE the given pattern. The pattern is
   * used as passed, with no % added. So "lunch" matches only a field equal to lunch (ASCII letters
   * compared without case), while "%lunch%" also matches "Team lunch". A null query matches
   * nothing.
   */
  @Override
  public List<Event> searchEvents(final String query) {
    final String _sql = "SELECT * FROM events WHERE title LIKE ? OR location LIKE ? OR description LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The same string fills all three placeholders. Each one needs its own binding, because every
    // ? is a separate positional parameter in SQLite.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      // A row whose title and description both match is still returned once, because OR joins the
      // three conditions into a single test per row.
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        // The Event built here carries whichever of the three fields matched. No match flag is
        // recorded, so callers that need to know which field matched must check it again
        // themselves.
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the event with this import id, or null if there is none. If several rows share the
   * import id, only the first row the cursor yields is returned and the rest are ignored; with no
   * ORDER BY, which row comes first is not fixed.
   */
  @Override
  public Event getEventByImportId(final String importId) {
    final String _sql = "SELECT * FROM events WHERE import_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null importId binds NULL, and import_id = NULL is never true, so a null argument always
    // produces the null result.
    if (importId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, importId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final Event _result;
      // moveToFirst replaces the loop because only one object is returned. A false result means no
      // row matched and leads to the null return below.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _result = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _result.setColor(_cursor.getInt(_cursorIndexOfColor));
      } else {
        // Returning null is the only way this method signals that nothing was found. The
        // list-returning methods use an empty list instead.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by id and returns null when it is absent. Unlike the filtered lookups, it
   * applies no company, user, time or repeat filter, so any row with this id is returned.
   */
  @Override
  public Event getEventById(final long eventId) {
    final String _sql = "SELECT * FROM events WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is a primitive long, so no null branch is needed and index 1 is always bound with a
    // value.
    _statement.bindLong(_argIndex, eventId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final Event _result;
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _result = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _result.setColor(_cursor.getInt(_cursorIndexOfColor));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Window example with fromTs 100 and toTs 200. An event from 50 to 120 matches (50 <= 200 and
   * 120 >= 100), and so does one from 190 to 400. An event from 210 to 300 does not (it starts
   * after toTs), nor does one from 20 to 90 (it ends before fromTs). An event ending exactly at
   * 100 still matches, because both tests are inclusive.
   */
  @Override
  public List<Event> getNonRepeatingEventsInRange(final long toTs, final long fromTs,
      final String companyId, final String userId) {
    // toTs is compared with start_ts (start_ts <= toTs) and fromTs with end_ts (end_ts
    // >= fromTs). Unlike the by-types variant, rows with start_ts 0 are not excluded.
    final String _sql = "SELECT * FROM events WHERE start_ts <= ? AND end_ts >= ? AND company_id=? AND user_id=? AND repeat_interval = 0";
    // Four placeholders in the SQL, so four arguments are declared. repeat_interval = 0 is literal
    // text and needs no binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Placeholder order is toTs, fromTs, companyId, userId. This differs from the method's
    // argument order only in that both time values come first.
    _statement.bindLong(_argIndex, toTs);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromTs);
    _argIndex = 3;
    // Company and user are matched with =, so a null for either argument gives an empty list
    // rather than rows that have no company or user.
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 4;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Every row returned here has repeat_interval 0, so each Event in the list is a single
      // occurrence and needs no expansion by repeat rules.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        // As in every full-row read, color is set after the constructor; without this line events
        // in range would keep the constructor's color.
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same overlap test as getNonRepeatingEventsInRange, with two extra restrictions: rows
   * with start_ts 0 are excluded, and event_type must be one of the listed types. Example: with
   * eventTypes [2, 7] and window 100 to 200, a one-off type-7 event from 150 to 160 is kept, but
   * the same event typed 3 is dropped.
   */
  @Override
  public List<Event> getNonRepeatingEventsInRangeByTypes(final long toTs, final long fromTs,
      final List<Long> eventTypes, final String companyId, final String userId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Fixed placeholders and literal conditions are appended as separate pieces. The four ?
    // written here are always indices 1 to 4 and come before the variable IN list.
    _stringBuilder.append(" FROM events WHERE start_ts <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND end_ts >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND start_ts != 0 AND company_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND user_id=");
    _stringBuilder.append("?");
    // An empty eventTypes list gives event_type IN (), so the method returns no rows at all,
    // whatever the time window.
    _stringBuilder.append(" AND repeat_interval = 0 AND event_type IN (");
    final int _inputSize = eventTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Four fixed arguments plus one per type. For [2, 7] that makes 6 bound values, at indices 1
    // to 6.
    final int _argCount = 4 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, toTs);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromTs);
    _argIndex = 3;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 4;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // List elements start at index 5, right after userId. A null element binds NULL and matches no
    // type.
    _argIndex = 5;
    for (Long _item : eventTypes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      // Rows with NULL event_type never reach this loop, because IN never matches NULL. Every
      // Event built here therefore has a non-null event type.
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns repeating events (repeat_interval not 0) that started at or before toTs, for this
   * company and user and the listed event types. There is no upper time bound.
   */
  @Override
  public List<Event> getRepeatingEventsInRangeByTypes(final long toTs,
      final List<Long> eventTypes, final String companyId, final String userId) {
    // Example with toTs 500. A repeating event starting at 400 is returned even if its first
    // occurrence ended long ago, because end_ts is not checked. One starting at 600 is not
    // returned, and one with start_ts 0 is excluded by the literal condition.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM events WHERE start_ts <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND start_ts != 0 AND repeat_interval != 0 AND company_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND user_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND event_type IN (");
    final int _inputSize = eventTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Three fixed arguments plus the list. For eventTypes [1], the query carries 4 bound values.
    final int _argCount = 3 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholder order is toTs, companyId, userId, then the list.
    _statement.bindLong(_argIndex, toTs);
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // List binding starts at index 4 here, one lower than in the non-repeating variant, because
    // there is no fromTs argument.
    _argIndex = 4;
    for (Long _item : eventTypes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      // Each returned row is the stored definition of a repeating event, not its individual
      // occurrences. The repeat fields read below carry what is needed to expand it.
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns repeating rows for this company and user whose start_ts is at or before startDate. The
   * comparison is inclusive, so an event starting exactly at startDate is included. Unlike
   * getRepeatingEventsInRangeByTypes, there is no event type filter and rows with start_ts 0 are
   * not excluded.
   */
  @Override
  public List<Event> getRepeatingEventsStartedBefore(final long startDate,final String companyId,final String userId) {
    final String _sql = "SELECT * FROM events WHERE start_ts <= ? AND company_id=? AND user_id=? AND repeat_interval != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The parameter order is startDate, companyId, userId, matching both the method's declared
    // order and the placeholder order.
    _statement.bindLong(_argIndex, startDate);

    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    // A null userId binds NULL and, like a null companyId, makes the whole result empty.
    if (userId== null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();


    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // With no type filter, this returns every repeating series the user has in the company that
      // began by startDate, which can be more rows than the typed variant returns.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Checks whether one specific non-repeating event overlaps the window for this company and user.
   * The result holds the matching rows with this id. It is empty when the id is missing, the row
   * repeats, the row lies outside the window, or it belongs to another company or user.
   */
  @Override
  public List<Event> getNonRepeatingEventById(final long eventId, final long toTs,
      final long fromTs, final String companyId, final String userId) {
    // Placeholder order is eventId, toTs, fromTs, companyId, userId. repeat_interval = 0 is
    // literal.
    final String _sql = "SELECT * FROM events WHERE id = ? AND start_ts <= ? AND end_ts >= ? AND repeat_interval = 0 AND company_id=? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toTs);
    _argIndex = 3;
    _statement.bindLong(_argIndex, fromTs);
    _argIndex = 4;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 5;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Even though the id narrows the match, the result is still collected in a list, so callers
      // check for an empty list rather than for null.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        // Color is restored here as in every other full-row mapping, so an event checked through
        // this path shows its stored color.
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with this id if it repeats and started at or before toTs. No company,
   * user or end-time filter is applied.
   */
  @Override
  public List<Event> getRepeatingEventById(final long eventId, final long toTs) {
    // repeat_interval != 0 is literal. Only eventId (index 1) and toTs (index 2) are bound.
    final String _sql = "SELECT * FROM events WHERE id = ? AND start_ts <= ? AND repeat_interval != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toTs);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // An empty list means the id does not exist, the row does not repeat, or it starts after
      // toTs. The three cases are not told apart.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows that need reminder handling: reminder_1_minutes must differ from -1, start_ts
   * must be non-zero, and the row must either start after timeStart or repeat. Example with
   * timeStart 1000: a one-off event starting at 900 is dropped, one starting at 1100 is kept, and
   * a repeating one starting at 900 is kept. Only the first reminder slot is tested.
   */
  @Override
  public List<Event> getEventsWithReminders(final long timeStart) {
    // The parentheses matter. Without them, AND would bind more tightly than OR, and every
    // repeating row would be returned even with reminder_1_minutes -1 or start_ts 0.
    final String _sql = "SELECT * FROM events WHERE reminder_1_minutes != -1 AND (start_ts > ? OR repeat_interval != 0) AND start_ts != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // timeStart is compared with strict >, so a one-off event starting exactly at timeStart is not
    // returned.
    _statement.bindLong(_argIndex, timeStart);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      // No company or user filter applies here, so the list spans every event in the table that
      // meets the reminder conditions.
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of all rows whose event_type is in the list, across all users and companies.
   * An empty list produces IN () and an empty result.
   */
  @Override
  public List<Long> getIdsByEventTypes(final List<Long> eventTypes) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT id FROM events WHERE event_type IN (");
    final int _inputSize = eventTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each type takes one placeholder, in list order from index 1. A null type binds NULL and adds
    // no rows.
    for (Long _item : eventTypes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getLong(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Single-type counterpart of getIdsByEventTypes. Rows with NULL event_type are never returned,
   * whatever value is passed.
   */
  @Override
  public List<Long> getIdsByEventType(final long eventTypeId) {
    final String _sql = "SELECT id FROM events WHERE event_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventTypeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every id in the table with no filtering. Zero arguments are declared and none are
   * bound.
   */
  @Override
  public List<Long> getAllEventIds() {
    final String _sql = "SELECT id FROM events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The result has one entry per row, so its size equals the table's row count at the moment
      // of the query.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row, for any user or company, whose import_id passes the != test against the
   * quoted literal in the SQL. Rows with NULL import_id are left out, because a comparison with
   * NULL is never true.
   */
  @Override
  public List<Event> getImportedEvents() {
    final String _sql = "SELECT * FROM events WHERE import_id != \"\"";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Every Event built here has a non-null import id, because rows with NULL import_id were
      // filtered out by the SQL.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Combines the source equality of getEventsBySource with the import_id test of getImportedEvents
   * and returns only ids. A null source gives an empty list.
   */
  @Override
  public List<Long> getImportedEventIdsBySource(final String source) {
    final String _sql = "SELECT id FROM events WHERE source = ? AND import_id != \"\"";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (source == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, source);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only column 0 is read, since id is the single selected column; a NULL id would become a
      // null element.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns full rows for one source across all users and companies, whether or not they carry an
   * import id.
   */
  @Override
  public List<Event> getEventsBySource(final String source) {
    final String _sql = "SELECT * FROM events WHERE source = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (source == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, source);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Unlike getImportedEventIdsBySource, this keeps rows with any import_id, including NULL, so
      // its result can be a superset of that method's ids.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the id of the first row matching user, company and reference id, or 0 when nothing
   * matches. Callers therefore treat 0 as not found, which is only reliable if 0 is never a real
   * id. With several matches, which one comes first is not fixed.
   */
  @Override
  public long getEventIdByUserCompanyReference(final String userId, final String companyId,
      final String eventReferenceId) {
    final String _sql = "SELECT id from events WHERE user_id=? AND company_id=? AND event_reference_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    if (eventReferenceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventReferenceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Only the first row is read. The primitive long return type is why a 0 sentinel is used
      // instead of null.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the id of an event for this user, company and activity type that starts exactly at
   * start. start_ts must equal the value exactly, so a time off by even one unit returns 0.
   */
  @Override
  public long getEventIdByUserCompanyActivityTypeStart(final String userId, final String companyId,
      final String activityEventType, final long start) {
    final String _sql = "SELECT id from events WHERE user_id=? AND company_id=? AND activity_event_type=? AND start_ts=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    if (activityEventType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityEventType);
    }
    _argIndex = 4;
    // start is a primitive long bound last at index 4, after the three string keys, following the
    // placeholder order.
    _statement.bindLong(_argIndex, start);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The argument order is company, user, reference id, title, unlike the user-first order of the
   * other lookups here. The SQL uses the same company-first order, so arguments bind in
   * declaration order. Under SQLite's default collation, title = ? is an exact, case-sensitive
   * match.
   */
  @Override
  public long getEventIdByCompanyUserReferenceTitle(final String companyId, final String userId,
      final String eventReferenceId, final String title) {
    final String _sql = "SELECT id FROM events WHERE company_id=? AND user_id=? AND event_reference_id=? AND title=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    if (eventReferenceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventReferenceId);
    }
    _argIndex = 4;
    // A null title binds NULL and never matches, so rows without a title cannot be found through
    // this lookup and the method returns 0.
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every event for this company and user, whatever its time, type, repeat setting or
   * import status. Both arguments are matched with =, so null in either returns nothing.
   */
  @Override
  public List<Event> getEventsByCompanyUser(final String companyId, final String userId) {
    final String _sql = "SELECT * FROM events WHERE company_id=? AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // The list may be large, because nothing here limits rows by time. It is still built fully
      // in memory before being returned.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects the same rows as listEventsByActivityType: user, company and activity type, all
   * matched with =, in that binding order. An empty list means there is no match or an argument
   * was null.
   */
  @Override
  public List<Event> getEventsByUserCompanyActivityType(final String userId, final String companyId,
      final String activityEventType) {
    final String _sql = "SELECT * FROM events WHERE user_id=? AND company_id=? AND activity_event_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 3;
    if (activityEventType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityEventType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReminder1Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_minutes");
      final int _cursorIndexOfReminder2Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_minutes");
      final int _cursorIndexOfReminder3Minutes = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_minutes");
      final int _cursorIndexOfReminder1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_1_type");
      final int _cursorIndexOfReminder2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_2_type");
      final int _cursorIndexOfReminder3Type = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_3_type");
      final int _cursorIndexOfRepeatInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_interval");
      final int _cursorIndexOfRepeatRule = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_rule");
      final int _cursorIndexOfRepeatLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_limit");
      final int _cursorIndexOfRepetitionExceptions = CursorUtil.getColumnIndexOrThrow(_cursor, "repetition_exceptions");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfImportId = CursorUtil.getColumnIndexOrThrow(_cursor, "import_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfEventReferenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_reference_id");
      final int _cursorIndexOfActivityEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_event_type");
      final int _cursorIndexOfOtherDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "other_details");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final long _tmpStartTs;
        _tmpStartTs = _cursor.getLong(_cursorIndexOfStartTs);
        final long _tmpEndTs;
        _tmpEndTs = _cursor.getLong(_cursorIndexOfEndTs);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpReminder1Minutes;
        _tmpReminder1Minutes = _cursor.getInt(_cursorIndexOfReminder1Minutes);
        final int _tmpReminder2Minutes;
        _tmpReminder2Minutes = _cursor.getInt(_cursorIndexOfReminder2Minutes);
        final int _tmpReminder3Minutes;
        _tmpReminder3Minutes = _cursor.getInt(_cursorIndexOfReminder3Minutes);
        final int _tmpReminder1Type;
        _tmpReminder1Type = _cursor.getInt(_cursorIndexOfReminder1Type);
        final int _tmpReminder2Type;
        _tmpReminder2Type = _cursor.getInt(_cursorIndexOfReminder2Type);
        final int _tmpReminder3Type;
        _tmpReminder3Type = _cursor.getInt(_cursorIndexOfReminder3Type);
        final int _tmpRepeatInterval;
        _tmpRepeatInterval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpRepeatRule;
        _tmpRepeatRule = _cursor.getInt(_cursorIndexOfRepeatRule);
        final long _tmpRepeatLimit;
        _tmpRepeatLimit = _cursor.getLong(_cursorIndexOfRepeatLimit);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRepetitionExceptions);
        final ArrayList<String> _tmpRepetitionExceptions;
        _tmpRepetitionExceptions = __converters.stringToList(_tmp);
        final String _tmpAttendees;
        _tmpAttendees = _cursor.getString(_cursorIndexOfAttendees);
        final String _tmpImportId;
        _tmpImportId = _cursor.getString(_cursorIndexOfImportId);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final Long _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpEventReferenceId;
        _tmpEventReferenceId = _cursor.getString(_cursorIndexOfEventReferenceId);
        final String _tmpActivityEventType;
        _tmpActivityEventType = _cursor.getString(_cursorIndexOfActivityEventType);
        final String _tmpOtherDetails;
        _tmpOtherDetails = _cursor.getString(_cursorIndexOfOtherDetails);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item = new Event(_tmpId,_tmpStartTs,_tmpEndTs,_tmpTitle,_tmpLocation,_tmpDescription,_tmpReminder1Minutes,_tmpReminder2Minutes,_tmpReminder3Minutes,_tmpReminder1Type,_tmpReminder2Type,_tmpReminder3Type,_tmpRepeatInterval,_tmpRepeatRule,_tmpRepeatLimit,_tmpRepetitionExceptions,_tmpAttendees,_tmpImportId,_tmpTimeZone,_tmpFlags,_tmpEventType,_tmpParentId,_tmpLastUpdated,_tmpSource,_tmpCompanyId,_tmpUserId,_tmpEventReferenceId,_tmpActivityEventType,_tmpOtherDetails,_tmpDate);
        // As in the other full-row reads, color comes from its own column through setColor after
        // the remaining 30 values have been passed to the constructor.
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
