/*
 * Implements the Room database for two tables, users and video_item, by supplying the open
 * delegate that creates, drops and validates their schema, an invalidation tracker over both
 * tables, and lazily built DAO instances. When a connection opens, Room uses the delegate in one
 * of three ways: it builds the tables on a fresh file, drops FTS sync triggers before migrations,
 * or compares the live schema against the expected column maps. onOpen then starts invalidation
 * tracking. The table names users and video_item appear in the CREATE and DROP statements, the
 * validation maps, the tracker and clearAllTables, so a change to either table must be made in
 * every one of these places.
 */
package com.torrerex.storyline.base_data.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.torrerex.storyline.base_data.account.dao.UserDao;
import com.torrerex.storyline.base_data.account.dao.UserDao_Impl;
import com.torrerex.storyline.base_data.video.dao.VideoDao;
import com.torrerex.storyline.base_data.video.dao.VideoDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached user DAO, null until the first userDao call. It is volatile so that a thread reading it
  // outside the lock sees a fully constructed object.
  private volatile UserDao _userDao;

  // Cached video DAO, lazily created by videoDao under the same rules as the user DAO field.
  private volatile VideoDao _videoDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    // The first argument is the schema version. The two strings are identity hashes that Room
    // compares with the value stored in room_master_table to detect a schema mismatch, so the
    // first must equal the hash inserted in createAllTables.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(11, "39895402c4bba9de475ba6d2dd05eadf", "e8906bb17a3c7468cc558590befd3ad7") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection db) {
        // userId is the INTEGER primary key and the only NOT NULL column. Every other column
        // accepts null, which onValidateSchema mirrors with notNull false.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `users` (`userId` INTEGER NOT NULL, `userName` TEXT, `phone` TEXT, `userInfo` TEXT, `avatarUrl` TEXT, `gender` INTEGER, `status` INTEGER, `token` TEXT, `newUserName` TEXT, `newAvatarUrl` TEXT, `newUserInfo` TEXT, `avatarAuditStatus` INTEGER, `infoAuditStatus` INTEGER, `nameAuditStatus` INTEGER, `followCount` INTEGER, `likeCount` INTEGER, `avatarFrame` TEXT, `identifyType` INTEGER, `badgeLogoNameStr` TEXT, `badgeId` TEXT, `identifyLevel` INTEGER, `identifyExp` INTEGER, `identifyLevelUpNeed` INTEGER, `activeDays` INTEGER, `isPromoter` INTEGER, `showBind` INTEGER, `isRegisterLessThirtyDays` INTEGER, `promoterId` TEXT, `fansCount` INTEGER, `isRecordTaskWatch` INTEGER, `showCollection` INTEGER, `wechatNickname` TEXT, `wechatOpenId` TEXT, `wechatUnionId` TEXT, `wechatAvatar` TEXT, PRIMARY KEY(`userId`))");
        // dbId is a TEXT primary key, and oneId, createTime and dataType are NOT NULL. The
        // remaining fourteen columns may hold null.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `video_item` (`dbId` TEXT NOT NULL, `oneId` TEXT NOT NULL, `title` TEXT, `description` TEXT, `poster` TEXT, `shortPlayTag` TEXT, `actors` TEXT, `actorItems` TEXT, `number` INTEGER, `episodeCount` INTEGER, `playLength` INTEGER, `createTime` INTEGER NOT NULL, `cpName` TEXT, `publishDate` INTEGER, `dramaCreateTime` INTEGER, `manualRating` TEXT, `shortPlayType` INTEGER, `dataType` TEXT NOT NULL, PRIMARY KEY(`dbId`))");
        // room_master_table stores the identity hash that Room reads back on later opens to
        // confirm the file matches this schema.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row uses the fixed id 42, and INSERT OR REPLACE on that primary key keeps the table
        // to a single row even if this statement runs again.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39895402c4bba9de475ba6d2dd05eadf')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `users`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `video_item`");
      }

      // No seed rows or extra setup run after the tables are first created.
      @Override
      public void onCreate(@NonNull final SQLiteConnection db) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection db) {
        // Starts the invalidation tracker on every opened connection, so observers of users and
        // video_item are told about writes made through this database.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection db) {
        // Removes FTS sync triggers before any migration runs, so a migration cannot trip over
        // triggers tied to tables it changes.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection db) {
      }

      @Override
      @NonNull
      public ValidationResult onValidateSchema(@NonNull final SQLiteConnection db) {
        // Expected users layout; capacity 35 matches the 35 columns. Each Column lists the name,
        // type affinity, notNull flag, primary-key position (1 for the sole key, 0 otherwise),
        // default value (none) and the origin marker.
        final Map<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(35);
        _columnsUsers.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userInfo", new TableInfo.Column("userInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("gender", new TableInfo.Column("gender", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("newUserName", new TableInfo.Column("newUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("newAvatarUrl", new TableInfo.Column("newAvatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("newUserInfo", new TableInfo.Column("newUserInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("avatarAuditStatus", new TableInfo.Column("avatarAuditStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("infoAuditStatus", new TableInfo.Column("infoAuditStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("nameAuditStatus", new TableInfo.Column("nameAuditStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("followCount", new TableInfo.Column("followCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("avatarFrame", new TableInfo.Column("avatarFrame", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("identifyType", new TableInfo.Column("identifyType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("badgeLogoNameStr", new TableInfo.Column("badgeLogoNameStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("badgeId", new TableInfo.Column("badgeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("identifyLevel", new TableInfo.Column("identifyLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("identifyExp", new TableInfo.Column("identifyExp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("identifyLevelUpNeed", new TableInfo.Column("identifyLevelUpNeed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("activeDays", new TableInfo.Column("activeDays", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("isPromoter", new TableInfo.Column("isPromoter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("showBind", new TableInfo.Column("showBind", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("isRegisterLessThirtyDays", new TableInfo.Column("isRegisterLessThirtyDays", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("promoterId", new TableInfo.Column("promoterId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("fansCount", new TableInfo.Column("fansCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("isRecordTaskWatch", new TableInfo.Column("isRecordTaskWatch", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("showCollection", new TableInfo.Column("showCollection", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("wechatNickname", new TableInfo.Column("wechatNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("wechatOpenId", new TableInfo.Column("wechatOpenId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("wechatUnionId", new TableInfo.Column("wechatUnionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("wechatAvatar", new TableInfo.Column("wechatAvatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared, so empty sets are expected. An index added to
        // the live table by hand would make validation fail.
        final Set<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        // Reads the actual layout from the open connection. A missing table, or any column whose
        // type, nullability or key position differs, makes equals return false.
        final TableInfo _existingUsers = TableInfo.read(db, "users");
        if (!_infoUsers.equals(_existingUsers)) {
          // Returns at the first mismatched table, so video_item is not checked once users fails.
          // The message prints the expected and found layouts side by side to show which column
          // differs.
          return new ValidationResult(false, "users(com.torrerex.storyline.base_data.account.entity.UserEntity).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Capacity 18 matches the 18 video_item columns. dbId has key position 1, and oneId,
        // createTime and dataType have notNull true, mirroring their NOT NULL in the CREATE
        // statement.
        final Map<String, TableInfo.Column> _columnsVideoItem = new HashMap<String, TableInfo.Column>(18);
        _columnsVideoItem.put("dbId", new TableInfo.Column("dbId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("oneId", new TableInfo.Column("oneId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("poster", new TableInfo.Column("poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("shortPlayTag", new TableInfo.Column("shortPlayTag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("actors", new TableInfo.Column("actors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("actorItems", new TableInfo.Column("actorItems", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("number", new TableInfo.Column("number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("episodeCount", new TableInfo.Column("episodeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("playLength", new TableInfo.Column("playLength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("cpName", new TableInfo.Column("cpName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("publishDate", new TableInfo.Column("publishDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("dramaCreateTime", new TableInfo.Column("dramaCreateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("manualRating", new TableInfo.Column("manualRating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("shortPlayType", new TableInfo.Column("shortPlayType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoItem.put("dataType", new TableInfo.Column("dataType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // As with users, no foreign keys or indices are expected on video_item.
        final Set<TableInfo.ForeignKey> _foreignKeysVideoItem = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesVideoItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoItem = new TableInfo("video_item", _columnsVideoItem, _foreignKeysVideoItem, _indicesVideoItem);
        // Compared the same way as users. For example, if dataType were nullable in the file, the
        // notNull flag would differ and validation would fail here.
        final TableInfo _existingVideoItem = TableInfo.read(db, "video_item");
        if (!_infoVideoItem.equals(_existingVideoItem)) {
          return new ValidationResult(false, "video_item(com.torrerex.storyline.base_data.video.entity.VideoItemEntity).\n"
                  + " Expected:\n" + _infoVideoItem + "\n"
                  + " Found:\n" + _existingVideoItem);
        }
        // Reached only when both tables match their expected layouts, so the database may be used
        // as is.
        return new ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the two named
    // tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "users","video_item");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row from both tables through the base class; the false argument says there are
    // no foreign keys to switch off around the clear.
    super.performClear(false, "users", "video_item");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports, so Room can
    // check that every required converter was supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoDao.class, VideoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so this set stays empty. Together with the empty list
    // below, any version change has to be handled outside this class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns a new empty list on each call, because there are no auto migrations to run.
    return new ArrayList<Migration>();
  }

  @Override
  public UserDao userDao() {
    // Double-checked locking: the unsynchronized read serves the common case without a lock. The
    // second null check inside the lock stops two threads that both saw null from each building a
    // DAO, so every caller gets the same UserDao_Impl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          // The DAO receives this database so its queries run on this instance's connections and
          // tracker.
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    // Same lazy, lock-guarded creation as userDao. Both methods lock on this database object, so
    // creating one DAO briefly blocks creation of the other.
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          // Built once and reused; later calls return the cached field without locking.
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }
}
