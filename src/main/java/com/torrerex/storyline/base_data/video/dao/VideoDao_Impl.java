/*
 * Stores VideoItemEntity objects as rows of the video_item table and rebuilds them on the way out.
 * The table holds two lists, told apart only by the text in the dataType column: 'HISTORY' rows
 * and 'FOLLOWING' rows. Writes go through one shared INSERT OR REPLACE adapter or a DELETE
 * statement, each run on a writable connection inside a transaction. Reads prepare a SELECT on a
 * read-only connection, find the eighteen column positions by name, then copy each column into a
 * constructor argument. List fields pass through two converter objects held in fields: turned into
 * text when bound and parsed back when read.
 */
package com.torrerex.storyline.base_data.video.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.torrerex.storyline.base_data.db.ActorItemsTypeConverters;
import com.torrerex.storyline.base_data.db.VideoTypeConverters;
import com.torrerex.storyline.base_data.main.entity.ActorInfo;
import com.torrerex.storyline.base_data.video.entity.VideoItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements each VideoDao method against a single RoomDatabase. Each method is a Kotlin suspend
 * function as seen from Java: it takes a Continuation and returns Object, which is either the
 * finished result or the coroutine suspension marker. After construction every field is final and
 * shared by all calls, so a call's outcome depends only on its arguments and the table's contents.
 */
@SuppressWarnings("unchecked")
public final class VideoDao_Impl implements VideoDao {
  /**
   * Database handed to DBUtil.performSuspending by every method; the connection each block runs on
   * comes from it, and this class never opens or closes it.
   */
  private final RoomDatabase __db;

  /**
   * Turns the List<String> fields shortPlayTag and actors into one text column each, and back
   * again on reads. One instance serves both directions, so text written by listToString must be
   * text that stringToList on the same converter can parse; changing the format affects rows
   * already on disk.
   */
  private final VideoTypeConverters __videoTypeConverters = new VideoTypeConverters();

  /**
   * Does the same job for actorItems, a List<ActorInfo>. Column 8's text on insert is exactly what
   * this converter's stringToList later receives on each read, so both methods must keep one
   * format.
   */
  private final ActorItemsTypeConverters __actorItemsTypeConverters = new ActorItemsTypeConverters();

  /**
   * Created once in the constructor and reused by both insert methods. It pairs the INSERT text
   * from createQuery with bind, which writes one entity's eighteen values into the placeholders.
   */
  private final EntityInsertAdapter<VideoItemEntity> __insertAdapterOfVideoItemEntity;

  /**
   * Java runs field initialisers before this body, so both converter fields already exist when the
   * adapter's bind code is set up to use them.
   */
  public VideoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter; it captures the enclosing instance, which is how bind reaches
    // __videoTypeConverters and __actorItemsTypeConverters.
    this.__insertAdapterOfVideoItemEntity = new EntityInsertAdapter<VideoItemEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // The eighteen ? placeholders match the column list one to one and in order, and bind uses
        // indexes 1 to 18 in that same order. Adding or moving a column means changing the list,
        // the placeholder count and every bind index together. OR REPLACE makes SQLite delete any
        // existing row that clashes with the new one on a unique or primary key constraint and
        // then insert the new row, so saving an entity again overwrites instead of failing.
        return "INSERT OR REPLACE INTO `video_item` (`dbId`,`oneId`,`title`,`description`,`poster`,`shortPlayTag`,`actors`,`actorItems`,`number`,`episodeCount`,`playLength`,`createTime`,`cpName`,`publishDate`,`dramaCreateTime`,`manualRating`,`shortPlayType`,`dataType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills every placeholder for a single entity. A nullable field is tested first because a
      // null must go in through bindNull; bindText and bindLong take a real string or a primitive
      // long.
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          @NonNull final VideoItemEntity entity) {
        // Pattern used for each nullable field: null becomes SQL NULL in that column, anything
        // else is bound as its value. A null dbId therefore stores NULL at index 1, not an empty
        // string.
        if (entity.getDbId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getDbId());
        }
        // oneId follows at index 2; indexes here are 1-based, matching SQLite placeholder
        // numbering.
        if (entity.getOneId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getOneId());
        }
        // Title at index 3. The value is stored as given, with no trimming or length check in this
        // code.
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTitle());
        }
        // Description at index 4 and, below, poster at index 5, both plain text columns.
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDescription());
        }
        if (entity.getPoster() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getPoster());
        }
        // A list field is first turned into text by the converter. If the converter returns null
        // the column gets NULL, otherwise its string; actors at index 7 is handled the same way
        // with the same converter.
        final String _tmp = __videoTypeConverters.listToString(entity.getShortPlayTag());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp);
        }
        final String _tmp_1 = __videoTypeConverters.listToString(entity.getActors());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp_1);
        }
        // actorItems uses the separate actor converter. Whatever it writes here must stay readable
        // by its stringToList in every read method below.
        final String _tmp_2 = __actorItemsTypeConverters.listToString(entity.getActorItems());
        if (_tmp_2 == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmp_2);
        }
        // Integer fields are unboxed and widened to long for bindLong; SQLite keeps them as 64-bit
        // integers, and reads later narrow them back to int.
        if (entity.getNumber() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getNumber());
        }
        // episodeCount at index 10; getLatestHistoryOverFiveEpisodes compares number against this
        // column, so a NULL here keeps a row out of that query.
        if (entity.getEpisodeCount() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getEpisodeCount());
        }
        // playLength at index 11, handled like the other Integer fields.
        if (entity.getPlayLength() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getPlayLength());
        }
        // createTime is bound without a null check, so every row written by this adapter has a
        // non-NULL value here. The ORDER BY createTime queries below sort on it.
        statement.bindLong(12, entity.getCreateTime());
        if (entity.getCpName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getCpName());
        }
        // publishDate is held as an Integer, so it is stored as a long here and narrowed to int
        // again on read.
        if (entity.getPublishDate() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getPublishDate());
        }
        // dramaCreateTime is a Long and goes in unchanged, with no widening needed.
        if (entity.getDramaCreateTime() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getDramaCreateTime());
        }
        // manualRating is stored as text, not as a number, so any ordering on it would compare
        // strings.
        if (entity.getManualRating() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getManualRating());
        }
        // shortPlayType at index 17, another Integer widened to long.
        if (entity.getShortPlayType() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getShortPlayType());
        }
        // dataType decides which list a row belongs to. Every query and delete here filters on the
        // literal 'HISTORY' or 'FOLLOWING', so a row stored with any other value, or with NULL, is
        // written but never read or removed by this class.
        if (entity.getDataType() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getDataType());
        }
      }
    };
  }

  /**
   * Saves one entity through the shared adapter. Which list it joins depends only on the entity's
   * dataType value, not on this method.
   */
  @Override
  @NonNull
  public Object insertFollowingVideos(@NonNull final VideoItemEntity video,
      @NonNull final Continuation<? super Unit> $completion) {
    // The flags ask for a writable connection and a transaction, so the insert commits whole or
    // not at all. An exception from the block reaches the calling coroutine.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter prepares its INSERT text on this connection, binds the entity through bind
      // above and executes it.
      __insertAdapterOfVideoItemEntity.insert(_connection, video);
      // Unit.INSTANCE is the value a Kotlin suspend function with no result hands back.
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Runs the very same statement as insertFollowingVideos; a caller wanting a history row must set
   * dataType to 'HISTORY' on the entity before calling.
   */
  @Override
  @NonNull
  public Object insertHistoryVideos(@NonNull final VideoItemEntity video,
      @NonNull final Continuation<? super Unit> $completion) {
    // Same write flags as the other insert: writable connection, inside a transaction.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfVideoItemEntity.insert(_connection, video);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Finds the single history row with the given dbId and returns it as an entity, or null when
   * none matches.
   */
  @Override
  @NonNull
  public Object getHistoryVideos(@Nullable final String dbID,
      @NonNull final Continuation<? super VideoItemEntity> $completion) {
    // Both conditions must hold, so a row with this dbId but dataType 'FOLLOWING' is not returned
    // here.
    final String _sql = "SELECT * FROM video_item WHERE (dataType = 'HISTORY' AND dbId = ?)";
    // Read-only connection, no transaction; the block's return value becomes the suspend result.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // Prepared on every call and closed in the finally block, so no statement outlives this
      // block.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null dbID binds NULL. In SQL, dbId = NULL is never true, so the query then finds no
        // row and the method returns null.
        if (dbID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dbID);
        }
        // Column positions are looked up by name after the statement is prepared.
        // getColumnIndexOrThrow throws when a name is missing from the result, so a table lacking
        // any of these eighteen columns fails here before any row is read.
        final int _columnIndexOfDbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dbId");
        final int _columnIndexOfOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfShortPlayTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayTag");
        final int _columnIndexOfActors = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actors");
        final int _columnIndexOfActorItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actorItems");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfEpisodeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episodeCount");
        final int _columnIndexOfPlayLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playLength");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
        final int _columnIndexOfCpName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cpName");
        final int _columnIndexOfPublishDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishDate");
        final int _columnIndexOfDramaCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dramaCreateTime");
        final int _columnIndexOfManualRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualRating");
        final int _columnIndexOfShortPlayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayType");
        final int _columnIndexOfDataType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataType");
        final VideoItemEntity _result;
        // step moves to the first result row and reports whether there was one. Only that row is
        // used; any further matches are never read.
        if (_stmt.step()) {
          final String _tmpDbId;
          // Each nullable column is tested with isNull first, since getText and getLong cannot
          // return null.
          if (_stmt.isNull(_columnIndexOfDbId)) {
            _tmpDbId = null;
          } else {
            _tmpDbId = _stmt.getText(_columnIndexOfDbId);
          }
          final String _tmpOneId;
          if (_stmt.isNull(_columnIndexOfOneId)) {
            _tmpOneId = null;
          } else {
            _tmpOneId = _stmt.getText(_columnIndexOfOneId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          // A list field needs two locals: the raw column text, which may be null, and the
          // converted list.
          final List<String> _tmpShortPlayTag;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfShortPlayTag)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfShortPlayTag);
          }
          // The raw text, or null, goes to the converter, which builds the list for the entity.
          // What it returns for a null column is up to that converter.
          _tmpShortPlayTag = __videoTypeConverters.stringToList(_tmp);
          final List<String> _tmpActors;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActors);
          }
          _tmpActors = __videoTypeConverters.stringToList(_tmp_1);
          final List<ActorInfo> _tmpActorItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfActorItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfActorItems);
          }
          _tmpActorItems = __actorItemsTypeConverters.stringToList(_tmp_2);
          final Integer _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            // The 64-bit column value is narrowed with a plain cast, which keeps only the low 32
            // bits: a stored 4294967297 would become 1. Values written by the adapter come from
            // Integer fields, so they always fit.
            _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          }
          final Integer _tmpEpisodeCount;
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null;
          } else {
            _tmpEpisodeCount = (int) (_stmt.getLong(_columnIndexOfEpisodeCount));
          }
          final Integer _tmpPlayLength;
          if (_stmt.isNull(_columnIndexOfPlayLength)) {
            _tmpPlayLength = null;
          } else {
            _tmpPlayLength = (int) (_stmt.getLong(_columnIndexOfPlayLength));
          }
          final long _tmpCreateTime;
          // No isNull test for createTime. The adapter always writes a value, and SQLite reads a
          // NULL as integer 0, so such a row would yield 0 here.
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          final String _tmpCpName;
          if (_stmt.isNull(_columnIndexOfCpName)) {
            _tmpCpName = null;
          } else {
            _tmpCpName = _stmt.getText(_columnIndexOfCpName);
          }
          final Integer _tmpPublishDate;
          if (_stmt.isNull(_columnIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            // publishDate is held as an Integer, so it is narrowed just like number and
            // episodeCount.
            _tmpPublishDate = (int) (_stmt.getLong(_columnIndexOfPublishDate));
          }
          final Long _tmpDramaCreateTime;
          if (_stmt.isNull(_columnIndexOfDramaCreateTime)) {
            _tmpDramaCreateTime = null;
          } else {
            // dramaCreateTime stays a Long with no narrowing; a NULL column still maps to null,
            // not 0.
            _tmpDramaCreateTime = _stmt.getLong(_columnIndexOfDramaCreateTime);
          }
          final String _tmpManualRating;
          if (_stmt.isNull(_columnIndexOfManualRating)) {
            _tmpManualRating = null;
          } else {
            // manualRating comes back as text, mirroring how the adapter bound it at index 16.
            _tmpManualRating = _stmt.getText(_columnIndexOfManualRating);
          }
          final Integer _tmpShortPlayType;
          if (_stmt.isNull(_columnIndexOfShortPlayType)) {
            _tmpShortPlayType = null;
          } else {
            _tmpShortPlayType = (int) (_stmt.getLong(_columnIndexOfShortPlayType));
          }
          final String _tmpDataType;
          if (_stmt.isNull(_columnIndexOfDataType)) {
            _tmpDataType = null;
          } else {
            _tmpDataType = _stmt.getText(_columnIndexOfDataType);
          }
          // Constructor arguments follow the table's column order, dbId first and dataType last.
          // The entity's constructor must keep this order for every read method in this class.
          _result = new VideoItemEntity(_tmpDbId,_tmpOneId,_tmpTitle,_tmpDescription,_tmpPoster,_tmpShortPlayTag,_tmpActors,_tmpActorItems,_tmpNumber,_tmpEpisodeCount,_tmpPlayLength,_tmpCreateTime,_tmpCpName,_tmpPublishDate,_tmpDramaCreateTime,_tmpManualRating,_tmpShortPlayType,_tmpDataType);
        } else {
          // No matching row gives null, not an exception; callers must handle a null result.
          _result = null;
        }
        return _result;
      } finally {
        // Runs whether reading succeeds or throws, so the prepared statement is always released.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns the 'FOLLOWING' row with the given dbId, or null. Its SQL is identical to
   * getFollowingVideo's, so both return the same row for the same argument.
   */
  @Override
  @NonNull
  public Object getCollect(@Nullable final String dbID,
      @NonNull final Continuation<? super VideoItemEntity> $completion) {
    // The 'FOLLOWING' literal is part of the SQL text; only the dbId is a bound parameter.
    final String _sql = "SELECT * FROM video_item WHERE (dataType = 'FOLLOWING' AND dbId = ?)";
    // Read flags as in the other lookups: read-only, no transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null dbID binds NULL, which no dbId equals in SQL, so the result is then null.
        if (dbID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dbID);
        }
        // Indexes come from the names in the result, not from fixed positions, so the reads below
        // do not depend on column order in the table.
        final int _columnIndexOfDbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dbId");
        final int _columnIndexOfOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfShortPlayTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayTag");
        final int _columnIndexOfActors = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actors");
        final int _columnIndexOfActorItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actorItems");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfEpisodeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episodeCount");
        final int _columnIndexOfPlayLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playLength");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
        final int _columnIndexOfCpName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cpName");
        final int _columnIndexOfPublishDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishDate");
        final int _columnIndexOfDramaCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dramaCreateTime");
        final int _columnIndexOfManualRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualRating");
        final int _columnIndexOfShortPlayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayType");
        final int _columnIndexOfDataType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataType");
        final VideoItemEntity _result;
        // At most the first matching row is turned into an entity; if no row matches, the method
        // returns null.
        if (_stmt.step()) {
          final String _tmpDbId;
          if (_stmt.isNull(_columnIndexOfDbId)) {
            _tmpDbId = null;
          } else {
            _tmpDbId = _stmt.getText(_columnIndexOfDbId);
          }
          final String _tmpOneId;
          if (_stmt.isNull(_columnIndexOfOneId)) {
            _tmpOneId = null;
          } else {
            _tmpOneId = _stmt.getText(_columnIndexOfOneId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          final List<String> _tmpShortPlayTag;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfShortPlayTag)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfShortPlayTag);
          }
          // Same converter as on insert, so tags read here are in whatever form listToString
          // produced when the row was saved.
          _tmpShortPlayTag = __videoTypeConverters.stringToList(_tmp);
          final List<String> _tmpActors;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActors);
          }
          _tmpActors = __videoTypeConverters.stringToList(_tmp_1);
          final List<ActorInfo> _tmpActorItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfActorItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfActorItems);
          }
          _tmpActorItems = __actorItemsTypeConverters.stringToList(_tmp_2);
          final Integer _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            // Narrowing cast as in the other reads; values written by the adapter fit in an int.
            _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          }
          final Integer _tmpEpisodeCount;
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null;
          } else {
            _tmpEpisodeCount = (int) (_stmt.getLong(_columnIndexOfEpisodeCount));
          }
          final Integer _tmpPlayLength;
          if (_stmt.isNull(_columnIndexOfPlayLength)) {
            _tmpPlayLength = null;
          } else {
            _tmpPlayLength = (int) (_stmt.getLong(_columnIndexOfPlayLength));
          }
          final long _tmpCreateTime;
          // Read with getLong and no null test, relying on the adapter always writing createTime.
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          final String _tmpCpName;
          if (_stmt.isNull(_columnIndexOfCpName)) {
            _tmpCpName = null;
          } else {
            _tmpCpName = _stmt.getText(_columnIndexOfCpName);
          }
          final Integer _tmpPublishDate;
          if (_stmt.isNull(_columnIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            _tmpPublishDate = (int) (_stmt.getLong(_columnIndexOfPublishDate));
          }
          final Long _tmpDramaCreateTime;
          if (_stmt.isNull(_columnIndexOfDramaCreateTime)) {
            _tmpDramaCreateTime = null;
          } else {
            _tmpDramaCreateTime = _stmt.getLong(_columnIndexOfDramaCreateTime);
          }
          final String _tmpManualRating;
          if (_stmt.isNull(_columnIndexOfManualRating)) {
            _tmpManualRating = null;
          } else {
            _tmpManualRating = _stmt.getText(_columnIndexOfManualRating);
          }
          final Integer _tmpShortPlayType;
          if (_stmt.isNull(_columnIndexOfShortPlayType)) {
            _tmpShortPlayType = null;
          } else {
            _tmpShortPlayType = (int) (_stmt.getLong(_columnIndexOfShortPlayType));
          }
          final String _tmpDataType;
          if (_stmt.isNull(_columnIndexOfDataType)) {
            _tmpDataType = null;
          } else {
            _tmpDataType = _stmt.getText(_columnIndexOfDataType);
          }
          // Same argument order as every other read method; a new column must be added in each of
          // them.
          _result = new VideoItemEntity(_tmpDbId,_tmpOneId,_tmpTitle,_tmpDescription,_tmpPoster,_tmpShortPlayTag,_tmpActors,_tmpActorItems,_tmpNumber,_tmpEpisodeCount,_tmpPlayLength,_tmpCreateTime,_tmpCpName,_tmpPublishDate,_tmpDramaCreateTime,_tmpManualRating,_tmpShortPlayType,_tmpDataType);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Statement closed in finally, even when a converter or column lookup throws.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Same lookup as getCollect under another name. The parameter is called videoId but is compared
   * with the dbId column, so callers must pass the row's dbId value.
   */
  @Override
  @NonNull
  public Object getFollowingVideo(@Nullable final String videoId,
      @NonNull final Continuation<? super VideoItemEntity> $completion) {
    // Matches on dbId only within 'FOLLOWING' rows; a history row with the same dbId is not seen.
    final String _sql = "SELECT * FROM video_item WHERE (dataType = 'FOLLOWING' AND dbId = ?)";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Null binds NULL, so no row matches and the method returns null.
        if (videoId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, videoId);
        }
        // Column lookup happens before step, because the names are known once the statement is
        // prepared.
        final int _columnIndexOfDbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dbId");
        final int _columnIndexOfOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfShortPlayTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayTag");
        final int _columnIndexOfActors = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actors");
        final int _columnIndexOfActorItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actorItems");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfEpisodeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episodeCount");
        final int _columnIndexOfPlayLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playLength");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
        final int _columnIndexOfCpName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cpName");
        final int _columnIndexOfPublishDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishDate");
        final int _columnIndexOfDramaCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dramaCreateTime");
        final int _columnIndexOfManualRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualRating");
        final int _columnIndexOfShortPlayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayType");
        final int _columnIndexOfDataType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataType");
        final VideoItemEntity _result;
        // One step is enough: the method returns at most one entity.
        if (_stmt.step()) {
          final String _tmpDbId;
          if (_stmt.isNull(_columnIndexOfDbId)) {
            _tmpDbId = null;
          } else {
            _tmpDbId = _stmt.getText(_columnIndexOfDbId);
          }
          final String _tmpOneId;
          if (_stmt.isNull(_columnIndexOfOneId)) {
            _tmpOneId = null;
          } else {
            _tmpOneId = _stmt.getText(_columnIndexOfOneId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          final List<String> _tmpShortPlayTag;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfShortPlayTag)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfShortPlayTag);
          }
          _tmpShortPlayTag = __videoTypeConverters.stringToList(_tmp);
          final List<String> _tmpActors;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActors);
          }
          _tmpActors = __videoTypeConverters.stringToList(_tmp_1);
          final List<ActorInfo> _tmpActorItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfActorItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfActorItems);
          }
          // actorItems uses its own converter, not the one used for tags and actors.
          _tmpActorItems = __actorItemsTypeConverters.stringToList(_tmp_2);
          final Integer _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          }
          final Integer _tmpEpisodeCount;
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null;
          } else {
            _tmpEpisodeCount = (int) (_stmt.getLong(_columnIndexOfEpisodeCount));
          }
          final Integer _tmpPlayLength;
          if (_stmt.isNull(_columnIndexOfPlayLength)) {
            _tmpPlayLength = null;
          } else {
            _tmpPlayLength = (int) (_stmt.getLong(_columnIndexOfPlayLength));
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          final String _tmpCpName;
          if (_stmt.isNull(_columnIndexOfCpName)) {
            _tmpCpName = null;
          } else {
            _tmpCpName = _stmt.getText(_columnIndexOfCpName);
          }
          final Integer _tmpPublishDate;
          if (_stmt.isNull(_columnIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            _tmpPublishDate = (int) (_stmt.getLong(_columnIndexOfPublishDate));
          }
          final Long _tmpDramaCreateTime;
          if (_stmt.isNull(_columnIndexOfDramaCreateTime)) {
            _tmpDramaCreateTime = null;
          } else {
            _tmpDramaCreateTime = _stmt.getLong(_columnIndexOfDramaCreateTime);
          }
          final String _tmpManualRating;
          if (_stmt.isNull(_columnIndexOfManualRating)) {
            _tmpManualRating = null;
          } else {
            _tmpManualRating = _stmt.getText(_columnIndexOfManualRating);
          }
          final Integer _tmpShortPlayType;
          if (_stmt.isNull(_columnIndexOfShortPlayType)) {
            _tmpShortPlayType = null;
          } else {
            _tmpShortPlayType = (int) (_stmt.getLong(_columnIndexOfShortPlayType));
          }
          final String _tmpDataType;
          if (_stmt.isNull(_columnIndexOfDataType)) {
            _tmpDataType = null;
          } else {
            _tmpDataType = _stmt.getText(_columnIndexOfDataType);
          }
          // Entity built from this row's eighteen values in column order.
          _result = new VideoItemEntity(_tmpDbId,_tmpOneId,_tmpTitle,_tmpDescription,_tmpPoster,_tmpShortPlayTag,_tmpActors,_tmpActorItems,_tmpNumber,_tmpEpisodeCount,_tmpPlayLength,_tmpCreateTime,_tmpCpName,_tmpPublishDate,_tmpDramaCreateTime,_tmpManualRating,_tmpShortPlayType,_tmpDataType);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns every 'FOLLOWING' row as a newly built list.
   */
  @Override
  @NonNull
  public Object getFollowingVideos(
      @NonNull final Continuation<? super List<VideoItemEntity>> $completion) {
    // No ORDER BY, so the order of the returned list is whatever SQLite produces and should not be
    // relied on.
    final String _sql = "SELECT * FROM video_item WHERE dataType = 'FOLLOWING'";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up once before the loop and reused for each row.
        final int _columnIndexOfDbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dbId");
        final int _columnIndexOfOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfShortPlayTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayTag");
        final int _columnIndexOfActors = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actors");
        final int _columnIndexOfActorItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actorItems");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfEpisodeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episodeCount");
        final int _columnIndexOfPlayLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playLength");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
        final int _columnIndexOfCpName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cpName");
        final int _columnIndexOfPublishDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishDate");
        final int _columnIndexOfDramaCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dramaCreateTime");
        final int _columnIndexOfManualRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualRating");
        final int _columnIndexOfShortPlayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayType");
        final int _columnIndexOfDataType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataType");
        // Starts empty and stays empty when nothing matches, so callers get an empty list, never
        // null.
        final List<VideoItemEntity> _result = new ArrayList<VideoItemEntity>();
        // Each step moves to the next row until none remain; one entity is built and appended per
        // row.
        while (_stmt.step()) {
          final VideoItemEntity _item;
          final String _tmpDbId;
          if (_stmt.isNull(_columnIndexOfDbId)) {
            _tmpDbId = null;
          } else {
            _tmpDbId = _stmt.getText(_columnIndexOfDbId);
          }
          final String _tmpOneId;
          if (_stmt.isNull(_columnIndexOfOneId)) {
            _tmpOneId = null;
          } else {
            _tmpOneId = _stmt.getText(_columnIndexOfOneId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          final List<String> _tmpShortPlayTag;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfShortPlayTag)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfShortPlayTag);
          }
          _tmpShortPlayTag = __videoTypeConverters.stringToList(_tmp);
          final List<String> _tmpActors;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActors);
          }
          _tmpActors = __videoTypeConverters.stringToList(_tmp_1);
          final List<ActorInfo> _tmpActorItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfActorItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfActorItems);
          }
          _tmpActorItems = __actorItemsTypeConverters.stringToList(_tmp_2);
          final Integer _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          }
          final Integer _tmpEpisodeCount;
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null;
          } else {
            _tmpEpisodeCount = (int) (_stmt.getLong(_columnIndexOfEpisodeCount));
          }
          final Integer _tmpPlayLength;
          if (_stmt.isNull(_columnIndexOfPlayLength)) {
            _tmpPlayLength = null;
          } else {
            _tmpPlayLength = (int) (_stmt.getLong(_columnIndexOfPlayLength));
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          final String _tmpCpName;
          if (_stmt.isNull(_columnIndexOfCpName)) {
            _tmpCpName = null;
          } else {
            _tmpCpName = _stmt.getText(_columnIndexOfCpName);
          }
          final Integer _tmpPublishDate;
          if (_stmt.isNull(_columnIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            _tmpPublishDate = (int) (_stmt.getLong(_columnIndexOfPublishDate));
          }
          final Long _tmpDramaCreateTime;
          if (_stmt.isNull(_columnIndexOfDramaCreateTime)) {
            _tmpDramaCreateTime = null;
          } else {
            _tmpDramaCreateTime = _stmt.getLong(_columnIndexOfDramaCreateTime);
          }
          final String _tmpManualRating;
          if (_stmt.isNull(_columnIndexOfManualRating)) {
            _tmpManualRating = null;
          } else {
            _tmpManualRating = _stmt.getText(_columnIndexOfManualRating);
          }
          final Integer _tmpShortPlayType;
          if (_stmt.isNull(_columnIndexOfShortPlayType)) {
            _tmpShortPlayType = null;
          } else {
            _tmpShortPlayType = (int) (_stmt.getLong(_columnIndexOfShortPlayType));
          }
          final String _tmpDataType;
          if (_stmt.isNull(_columnIndexOfDataType)) {
            _tmpDataType = null;
          } else {
            _tmpDataType = _stmt.getText(_columnIndexOfDataType);
          }
          _item = new VideoItemEntity(_tmpDbId,_tmpOneId,_tmpTitle,_tmpDescription,_tmpPoster,_tmpShortPlayTag,_tmpActors,_tmpActorItems,_tmpNumber,_tmpEpisodeCount,_tmpPlayLength,_tmpCreateTime,_tmpCpName,_tmpPublishDate,_tmpDramaCreateTime,_tmpManualRating,_tmpShortPlayType,_tmpDataType);
          // Added in read order, so the list keeps the order SQLite returned the rows in.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Overload without an argument: all 'HISTORY' rows, in no defined order, built the same way as
   * the following list.
   */
  @Override
  @NonNull
  public Object getHistoryVideos(
      @NonNull final Continuation<? super List<VideoItemEntity>> $completion) {
    // Unlike getRecentHistoryVideos, there is no limit and no sort.
    final String _sql = "SELECT * FROM video_item WHERE dataType = 'HISTORY'";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfDbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dbId");
        final int _columnIndexOfOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfShortPlayTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayTag");
        final int _columnIndexOfActors = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actors");
        final int _columnIndexOfActorItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actorItems");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfEpisodeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episodeCount");
        final int _columnIndexOfPlayLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playLength");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
        final int _columnIndexOfCpName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cpName");
        final int _columnIndexOfPublishDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishDate");
        final int _columnIndexOfDramaCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dramaCreateTime");
        final int _columnIndexOfManualRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualRating");
        final int _columnIndexOfShortPlayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayType");
        final int _columnIndexOfDataType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataType");
        // Returned as an empty list when there is no history.
        final List<VideoItemEntity> _result = new ArrayList<VideoItemEntity>();
        while (_stmt.step()) {
          final VideoItemEntity _item;
          final String _tmpDbId;
          if (_stmt.isNull(_columnIndexOfDbId)) {
            _tmpDbId = null;
          } else {
            _tmpDbId = _stmt.getText(_columnIndexOfDbId);
          }
          final String _tmpOneId;
          if (_stmt.isNull(_columnIndexOfOneId)) {
            _tmpOneId = null;
          } else {
            _tmpOneId = _stmt.getText(_columnIndexOfOneId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          final List<String> _tmpShortPlayTag;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfShortPlayTag)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfShortPlayTag);
          }
          _tmpShortPlayTag = __videoTypeConverters.stringToList(_tmp);
          final List<String> _tmpActors;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActors);
          }
          _tmpActors = __videoTypeConverters.stringToList(_tmp_1);
          final List<ActorInfo> _tmpActorItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfActorItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfActorItems);
          }
          _tmpActorItems = __actorItemsTypeConverters.stringToList(_tmp_2);
          final Integer _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          }
          final Integer _tmpEpisodeCount;
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null;
          } else {
            _tmpEpisodeCount = (int) (_stmt.getLong(_columnIndexOfEpisodeCount));
          }
          final Integer _tmpPlayLength;
          if (_stmt.isNull(_columnIndexOfPlayLength)) {
            _tmpPlayLength = null;
          } else {
            _tmpPlayLength = (int) (_stmt.getLong(_columnIndexOfPlayLength));
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          final String _tmpCpName;
          if (_stmt.isNull(_columnIndexOfCpName)) {
            _tmpCpName = null;
          } else {
            _tmpCpName = _stmt.getText(_columnIndexOfCpName);
          }
          final Integer _tmpPublishDate;
          if (_stmt.isNull(_columnIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            _tmpPublishDate = (int) (_stmt.getLong(_columnIndexOfPublishDate));
          }
          final Long _tmpDramaCreateTime;
          if (_stmt.isNull(_columnIndexOfDramaCreateTime)) {
            _tmpDramaCreateTime = null;
          } else {
            _tmpDramaCreateTime = _stmt.getLong(_columnIndexOfDramaCreateTime);
          }
          final String _tmpManualRating;
          if (_stmt.isNull(_columnIndexOfManualRating)) {
            _tmpManualRating = null;
          } else {
            _tmpManualRating = _stmt.getText(_columnIndexOfManualRating);
          }
          final Integer _tmpShortPlayType;
          if (_stmt.isNull(_columnIndexOfShortPlayType)) {
            _tmpShortPlayType = null;
          } else {
            _tmpShortPlayType = (int) (_stmt.getLong(_columnIndexOfShortPlayType));
          }
          final String _tmpDataType;
          if (_stmt.isNull(_columnIndexOfDataType)) {
            _tmpDataType = null;
          } else {
            _tmpDataType = _stmt.getText(_columnIndexOfDataType);
          }
          _item = new VideoItemEntity(_tmpDbId,_tmpOneId,_tmpTitle,_tmpDescription,_tmpPoster,_tmpShortPlayTag,_tmpActors,_tmpActorItems,_tmpNumber,_tmpEpisodeCount,_tmpPlayLength,_tmpCreateTime,_tmpCpName,_tmpPublishDate,_tmpDramaCreateTime,_tmpManualRating,_tmpShortPlayType,_tmpDataType);
          // One entity per history row; the list can be as long as the history itself.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns the single history row with the largest createTime among those whose number is at
   * least 5 and below episodeCount, or null when none qualifies.
   */
  @Override
  @NonNull
  public Object getLatestHistoryOverFiveEpisodes(
      @NonNull final Continuation<? super VideoItemEntity> $completion) {
    // Worked cases: number 5 with episodeCount 20 qualifies; number 20 with episodeCount 20 fails
    // number < episodeCount; number 4 fails the first test. A NULL in number or episodeCount makes
    // a comparison unknown, so that row drops out. Among the rows left, ORDER BY createTime DESC
    // LIMIT 1 keeps the newest; rows with equal createTime have no defined order among themselves.
    final String _sql = "SELECT * FROM video_item WHERE dataType = 'HISTORY' AND number >= 5 AND number < episodeCount ORDER BY createTime DESC LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfDbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dbId");
        final int _columnIndexOfOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfShortPlayTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayTag");
        final int _columnIndexOfActors = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actors");
        final int _columnIndexOfActorItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actorItems");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfEpisodeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episodeCount");
        final int _columnIndexOfPlayLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playLength");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
        final int _columnIndexOfCpName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cpName");
        final int _columnIndexOfPublishDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishDate");
        final int _columnIndexOfDramaCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dramaCreateTime");
        final int _columnIndexOfManualRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualRating");
        final int _columnIndexOfShortPlayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayType");
        final int _columnIndexOfDataType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataType");
        final VideoItemEntity _result;
        // LIMIT 1 allows at most one row, so a single step covers every case.
        if (_stmt.step()) {
          final String _tmpDbId;
          if (_stmt.isNull(_columnIndexOfDbId)) {
            _tmpDbId = null;
          } else {
            _tmpDbId = _stmt.getText(_columnIndexOfDbId);
          }
          final String _tmpOneId;
          if (_stmt.isNull(_columnIndexOfOneId)) {
            _tmpOneId = null;
          } else {
            _tmpOneId = _stmt.getText(_columnIndexOfOneId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          final List<String> _tmpShortPlayTag;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfShortPlayTag)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfShortPlayTag);
          }
          _tmpShortPlayTag = __videoTypeConverters.stringToList(_tmp);
          final List<String> _tmpActors;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActors);
          }
          _tmpActors = __videoTypeConverters.stringToList(_tmp_1);
          final List<ActorInfo> _tmpActorItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfActorItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfActorItems);
          }
          _tmpActorItems = __actorItemsTypeConverters.stringToList(_tmp_2);
          final Integer _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          }
          final Integer _tmpEpisodeCount;
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null;
          } else {
            _tmpEpisodeCount = (int) (_stmt.getLong(_columnIndexOfEpisodeCount));
          }
          final Integer _tmpPlayLength;
          if (_stmt.isNull(_columnIndexOfPlayLength)) {
            _tmpPlayLength = null;
          } else {
            _tmpPlayLength = (int) (_stmt.getLong(_columnIndexOfPlayLength));
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          final String _tmpCpName;
          if (_stmt.isNull(_columnIndexOfCpName)) {
            _tmpCpName = null;
          } else {
            _tmpCpName = _stmt.getText(_columnIndexOfCpName);
          }
          final Integer _tmpPublishDate;
          if (_stmt.isNull(_columnIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            _tmpPublishDate = (int) (_stmt.getLong(_columnIndexOfPublishDate));
          }
          final Long _tmpDramaCreateTime;
          if (_stmt.isNull(_columnIndexOfDramaCreateTime)) {
            _tmpDramaCreateTime = null;
          } else {
            _tmpDramaCreateTime = _stmt.getLong(_columnIndexOfDramaCreateTime);
          }
          final String _tmpManualRating;
          if (_stmt.isNull(_columnIndexOfManualRating)) {
            _tmpManualRating = null;
          } else {
            _tmpManualRating = _stmt.getText(_columnIndexOfManualRating);
          }
          final Integer _tmpShortPlayType;
          if (_stmt.isNull(_columnIndexOfShortPlayType)) {
            _tmpShortPlayType = null;
          } else {
            _tmpShortPlayType = (int) (_stmt.getLong(_columnIndexOfShortPlayType));
          }
          final String _tmpDataType;
          if (_stmt.isNull(_columnIndexOfDataType)) {
            _tmpDataType = null;
          } else {
            _tmpDataType = _stmt.getText(_columnIndexOfDataType);
          }
          _result = new VideoItemEntity(_tmpDbId,_tmpOneId,_tmpTitle,_tmpDescription,_tmpPoster,_tmpShortPlayTag,_tmpActors,_tmpActorItems,_tmpNumber,_tmpEpisodeCount,_tmpPlayLength,_tmpCreateTime,_tmpCpName,_tmpPublishDate,_tmpDramaCreateTime,_tmpManualRating,_tmpShortPlayType,_tmpDataType);
        } else {
          // Null when no history row passes both number tests.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns up to limit history rows, newest createTime first.
   */
  @Override
  @NonNull
  public Object getRecentHistoryVideos(final int limit,
      @NonNull final Continuation<? super List<VideoItemEntity>> $completion) {
    // The limit is a bound parameter, not text pasted into the SQL. LIMIT 0 yields an empty list,
    // and in SQLite a negative LIMIT means no upper bound, so -1 returns every history row.
    final String _sql = "SELECT * FROM video_item WHERE dataType = 'HISTORY' ORDER BY createTime DESC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int is widened to long for binding; placeholder 1 is the only one in this query.
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfDbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dbId");
        final int _columnIndexOfOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfShortPlayTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayTag");
        final int _columnIndexOfActors = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actors");
        final int _columnIndexOfActorItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actorItems");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfEpisodeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episodeCount");
        final int _columnIndexOfPlayLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playLength");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
        final int _columnIndexOfCpName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cpName");
        final int _columnIndexOfPublishDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishDate");
        final int _columnIndexOfDramaCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dramaCreateTime");
        final int _columnIndexOfManualRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualRating");
        final int _columnIndexOfShortPlayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayType");
        final int _columnIndexOfDataType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataType");
        // Empty list when there is no history or the limit is 0.
        final List<VideoItemEntity> _result = new ArrayList<VideoItemEntity>();
        // Rows arrive newest first because of the ORDER BY, and are appended in that order.
        while (_stmt.step()) {
          final VideoItemEntity _item;
          final String _tmpDbId;
          if (_stmt.isNull(_columnIndexOfDbId)) {
            _tmpDbId = null;
          } else {
            _tmpDbId = _stmt.getText(_columnIndexOfDbId);
          }
          final String _tmpOneId;
          if (_stmt.isNull(_columnIndexOfOneId)) {
            _tmpOneId = null;
          } else {
            _tmpOneId = _stmt.getText(_columnIndexOfOneId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          final List<String> _tmpShortPlayTag;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfShortPlayTag)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfShortPlayTag);
          }
          _tmpShortPlayTag = __videoTypeConverters.stringToList(_tmp);
          final List<String> _tmpActors;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActors);
          }
          _tmpActors = __videoTypeConverters.stringToList(_tmp_1);
          final List<ActorInfo> _tmpActorItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfActorItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfActorItems);
          }
          _tmpActorItems = __actorItemsTypeConverters.stringToList(_tmp_2);
          final Integer _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          }
          final Integer _tmpEpisodeCount;
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null;
          } else {
            _tmpEpisodeCount = (int) (_stmt.getLong(_columnIndexOfEpisodeCount));
          }
          final Integer _tmpPlayLength;
          if (_stmt.isNull(_columnIndexOfPlayLength)) {
            _tmpPlayLength = null;
          } else {
            _tmpPlayLength = (int) (_stmt.getLong(_columnIndexOfPlayLength));
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          final String _tmpCpName;
          if (_stmt.isNull(_columnIndexOfCpName)) {
            _tmpCpName = null;
          } else {
            _tmpCpName = _stmt.getText(_columnIndexOfCpName);
          }
          final Integer _tmpPublishDate;
          if (_stmt.isNull(_columnIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            _tmpPublishDate = (int) (_stmt.getLong(_columnIndexOfPublishDate));
          }
          final Long _tmpDramaCreateTime;
          if (_stmt.isNull(_columnIndexOfDramaCreateTime)) {
            _tmpDramaCreateTime = null;
          } else {
            _tmpDramaCreateTime = _stmt.getLong(_columnIndexOfDramaCreateTime);
          }
          final String _tmpManualRating;
          if (_stmt.isNull(_columnIndexOfManualRating)) {
            _tmpManualRating = null;
          } else {
            _tmpManualRating = _stmt.getText(_columnIndexOfManualRating);
          }
          final Integer _tmpShortPlayType;
          if (_stmt.isNull(_columnIndexOfShortPlayType)) {
            _tmpShortPlayType = null;
          } else {
            _tmpShortPlayType = (int) (_stmt.getLong(_columnIndexOfShortPlayType));
          }
          final String _tmpDataType;
          if (_stmt.isNull(_columnIndexOfDataType)) {
            _tmpDataType = null;
          } else {
            _tmpDataType = _stmt.getText(_columnIndexOfDataType);
          }
          _item = new VideoItemEntity(_tmpDbId,_tmpOneId,_tmpTitle,_tmpDescription,_tmpPoster,_tmpShortPlayTag,_tmpActors,_tmpActorItems,_tmpNumber,_tmpEpisodeCount,_tmpPlayLength,_tmpCreateTime,_tmpCpName,_tmpPublishDate,_tmpDramaCreateTime,_tmpManualRating,_tmpShortPlayType,_tmpDataType);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Deletes every 'HISTORY' row at once; 'FOLLOWING' rows are untouched.
   */
  @Override
  @NonNull
  public Object clearHistoryVideos(
      @NonNull final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM video_item WHERE dataType = 'HISTORY'";
    // Writable connection inside a transaction, as for the inserts, so the DELETE removes all
    // matching rows or none.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A DELETE returns no rows, so one step runs it to completion; the number of rows removed
        // is not reported back.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Removes the history row with the given dbId, if any. Deleting a dbId with no history row is
   * not an error and changes nothing.
   */
  @Override
  @NonNull
  public Object deleteHistoryVideo(@Nullable final String dbID,
      @NonNull final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM video_item WHERE (dataType = 'HISTORY' AND dbId = ?)";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null dbID binds NULL; dbId = NULL matches nothing, so no row is deleted.
        if (dbID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dbID);
        }
        // One step carries out the whole DELETE; any SQLite error throws out of the block instead
        // of returning Unit.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Deletes every 'FOLLOWING' row; history rows stay.
   */
  @Override
  @NonNull
  public Object clearFollowingVideos(
      @NonNull final Continuation<? super Unit> $completion) {
    // The filter is a fixed literal, so there is nothing to bind before stepping.
    final String _sql = "DELETE FROM video_item WHERE dataType = 'FOLLOWING'";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Removes the 'FOLLOWING' row with the given dbId, leaving any history row with the same dbId in
   * place.
   */
  @Override
  @NonNull
  public Object deleteFollowingVideo(@Nullable final String dbID,
      @NonNull final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM video_item WHERE (dataType = 'FOLLOWING' AND dbId = ?)";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Null binds NULL, which matches no row, so nothing is deleted.
        if (dbID == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, dbID);
        }
        // Executes the delete once; the method returns Unit whether or not a row matched.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns the newest history row whose dbId differs from excludeId, or null when there is no
   * such row.
   */
  @Override
  @NonNull
  public Object getNextHistoryVideoExclude(@Nullable final String excludeId,
      @NonNull final Continuation<? super VideoItemEntity> $completion) {
    // Example: history rows A (createTime 300), B (200) and C (100). Excluding A returns B;
    // excluding C returns A. Rows whose dbId is NULL fail the != test and are never returned.
    final String _sql = "SELECT * FROM video_item WHERE dataType = 'HISTORY' AND dbId != ? ORDER BY createTime DESC LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // When excludeId is null, dbId != NULL is never true, so no row qualifies and the method
        // returns null even when history rows exist.
        if (excludeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, excludeId);
        }
        final int _columnIndexOfDbId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dbId");
        final int _columnIndexOfOneId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "oneId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPoster = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "poster");
        final int _columnIndexOfShortPlayTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayTag");
        final int _columnIndexOfActors = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actors");
        final int _columnIndexOfActorItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "actorItems");
        final int _columnIndexOfNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "number");
        final int _columnIndexOfEpisodeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "episodeCount");
        final int _columnIndexOfPlayLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playLength");
        final int _columnIndexOfCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createTime");
        final int _columnIndexOfCpName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cpName");
        final int _columnIndexOfPublishDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "publishDate");
        final int _columnIndexOfDramaCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dramaCreateTime");
        final int _columnIndexOfManualRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "manualRating");
        final int _columnIndexOfShortPlayType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shortPlayType");
        final int _columnIndexOfDataType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataType");
        final VideoItemEntity _result;
        // LIMIT 1 in the SQL means this single step reads the only candidate.
        if (_stmt.step()) {
          final String _tmpDbId;
          if (_stmt.isNull(_columnIndexOfDbId)) {
            _tmpDbId = null;
          } else {
            _tmpDbId = _stmt.getText(_columnIndexOfDbId);
          }
          final String _tmpOneId;
          if (_stmt.isNull(_columnIndexOfOneId)) {
            _tmpOneId = null;
          } else {
            _tmpOneId = _stmt.getText(_columnIndexOfOneId);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmpPoster;
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null;
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster);
          }
          final List<String> _tmpShortPlayTag;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfShortPlayTag)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfShortPlayTag);
          }
          _tmpShortPlayTag = __videoTypeConverters.stringToList(_tmp);
          final List<String> _tmpActors;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActors);
          }
          _tmpActors = __videoTypeConverters.stringToList(_tmp_1);
          final List<ActorInfo> _tmpActorItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfActorItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfActorItems);
          }
          _tmpActorItems = __actorItemsTypeConverters.stringToList(_tmp_2);
          final Integer _tmpNumber;
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null;
          } else {
            _tmpNumber = (int) (_stmt.getLong(_columnIndexOfNumber));
          }
          final Integer _tmpEpisodeCount;
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null;
          } else {
            _tmpEpisodeCount = (int) (_stmt.getLong(_columnIndexOfEpisodeCount));
          }
          final Integer _tmpPlayLength;
          if (_stmt.isNull(_columnIndexOfPlayLength)) {
            _tmpPlayLength = null;
          } else {
            _tmpPlayLength = (int) (_stmt.getLong(_columnIndexOfPlayLength));
          }
          final long _tmpCreateTime;
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime);
          final String _tmpCpName;
          if (_stmt.isNull(_columnIndexOfCpName)) {
            _tmpCpName = null;
          } else {
            _tmpCpName = _stmt.getText(_columnIndexOfCpName);
          }
          final Integer _tmpPublishDate;
          if (_stmt.isNull(_columnIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            _tmpPublishDate = (int) (_stmt.getLong(_columnIndexOfPublishDate));
          }
          final Long _tmpDramaCreateTime;
          if (_stmt.isNull(_columnIndexOfDramaCreateTime)) {
            _tmpDramaCreateTime = null;
          } else {
            _tmpDramaCreateTime = _stmt.getLong(_columnIndexOfDramaCreateTime);
          }
          final String _tmpManualRating;
          if (_stmt.isNull(_columnIndexOfManualRating)) {
            _tmpManualRating = null;
          } else {
            _tmpManualRating = _stmt.getText(_columnIndexOfManualRating);
          }
          final Integer _tmpShortPlayType;
          if (_stmt.isNull(_columnIndexOfShortPlayType)) {
            _tmpShortPlayType = null;
          } else {
            _tmpShortPlayType = (int) (_stmt.getLong(_columnIndexOfShortPlayType));
          }
          final String _tmpDataType;
          if (_stmt.isNull(_columnIndexOfDataType)) {
            _tmpDataType = null;
          } else {
            _tmpDataType = _stmt.getText(_columnIndexOfDataType);
          }
          _result = new VideoItemEntity(_tmpDbId,_tmpOneId,_tmpTitle,_tmpDescription,_tmpPoster,_tmpShortPlayTag,_tmpActors,_tmpActorItems,_tmpNumber,_tmpEpisodeCount,_tmpPlayLength,_tmpCreateTime,_tmpCpName,_tmpPublishDate,_tmpDramaCreateTime,_tmpManualRating,_tmpShortPlayType,_tmpDataType);
        } else {
          // Null when every history row has the excluded dbId or a NULL dbId, or when there is no
          // history.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Reports that no type converters need to be supplied from outside. The two converters this
   * class uses come from its own field initialisers.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
