/*
 * Maps UserEntity objects to rows of the SQLite table users through Room and exposes each read and
 * write as a Kotlin suspend call, so each method returns either its result or the coroutine
 * suspension marker. Every method hands a lambda to DBUtil.performSuspending, which runs it with a
 * database connection. Writes pass false, true so they run as non-read-only work inside a
 * transaction, while reads pass true, false. The two adapters built in the constructor own the
 * insert and delete SQL. The remaining methods prepare, bind, step and close their own statements
 * on the connection they are given.
 */
package com.torrerex.storyline.base_data.account.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.torrerex.storyline.base_data.account.entity.UserEntity;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class UserDao_Impl implements UserDao {
  /**
   * Passed to every performSuspending call, which supplies the connection each lambda receives.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insertUser; it holds the INSERT OR REPLACE text
   * and the mapping of each entity field to its placeholder.
   */
  private final EntityInsertAdapter<UserEntity> __insertAdapterOfUserEntity;

  /**
   * Reused by deleteUser; it deletes by userId alone.
   */
  private final EntityDeleteOrUpdateAdapter<UserEntity> __deleteAdapterOfUserEntity;

  /**
   * Only stores the database and builds the two adapters; no statement is executed here.
   */
  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUserEntity = new EntityInsertAdapter<UserEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means an insert that clashes on a unique or primary key deletes the old row
        // and writes the new one, so saving the same user again overwrites it instead of failing.
        // The 35 columns are listed in the same order as bind indexes 1 to 35 below, so adding a
        // column means changing the list, the placeholder count and the bind order together.
        return "INSERT OR REPLACE INTO `users` (`userId`,`userName`,`phone`,`userInfo`,`avatarUrl`,`gender`,`status`,`token`,`newUserName`,`newAvatarUrl`,`newUserInfo`,`avatarAuditStatus`,`infoAuditStatus`,`nameAuditStatus`,`followCount`,`likeCount`,`avatarFrame`,`identifyType`,`badgeLogoNameStr`,`badgeId`,`identifyLevel`,`identifyExp`,`identifyLevelUpNeed`,`activeDays`,`isPromoter`,`showBind`,`isRegisterLessThirtyDays`,`promoterId`,`fansCount`,`isRecordTaskWatch`,`showCollection`,`wechatNickname`,`wechatOpenId`,`wechatUnionId`,`wechatAvatar`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, @NonNull final UserEntity entity) {
        // userId is bound with no null check; it is the key that the delete and update statements
        // match on.
        statement.bindLong(1, entity.getUserId());
        if (entity.getUserName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getUserName());
        }
        if (entity.getPhone() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPhone());
        }
        if (entity.getUserInfo() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getUserInfo());
        }
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getAvatarUrl());
        }
        // Integer fields are widened to long for bindLong and stored as SQLite integers.
        if (entity.getGender() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getGender());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getStatus());
        }
        if (entity.getToken() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getToken());
        }
        if (entity.getNewUserName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getNewUserName());
        }
        if (entity.getNewAvatarUrl() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getNewAvatarUrl());
        }
        if (entity.getNewUserInfo() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getNewUserInfo());
        }
        if (entity.getAvatarAuditStatus() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getAvatarAuditStatus());
        }
        if (entity.getInfoAuditStatus() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getInfoAuditStatus());
        }
        if (entity.getNameAuditStatus() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getNameAuditStatus());
        }
        if (entity.getFollowCount() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getFollowCount());
        }
        if (entity.getLikeCount() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLikeCount());
        }
        if (entity.getAvatarFrame() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getAvatarFrame());
        }
        if (entity.getIdentifyType() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getIdentifyType());
        }
        if (entity.getBadgeLogoNameStr() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getBadgeLogoNameStr());
        }
        if (entity.getBadgeId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getBadgeId());
        }
        if (entity.getIdentifyLevel() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getIdentifyLevel());
        }
        if (entity.getIdentifyExp() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getIdentifyExp());
        }
        if (entity.getIdentifyLevelUpNeed() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getIdentifyLevelUpNeed());
        }
        if (entity.getActiveDays() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getActiveDays());
        }
        // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays NULL, so
        // all three states survive the round trip that getUser decodes.
        final Integer _tmp;
        final Boolean _tmpIsPromoter = entity.isPromoter();
        if (_tmpIsPromoter == null) {
          _tmp = null;
        } else {
          _tmp = _tmpIsPromoter ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, _tmp);
        }
        final Integer _tmp_1;
        final Boolean _tmpShowBind = entity.getShowBind();
        if (_tmpShowBind == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmpShowBind ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, _tmp_1);
        }
        final Integer _tmp_2;
        final Boolean _tmpIsRegisterLessThirtyDays = entity.isRegisterLessThirtyDays();
        if (_tmpIsRegisterLessThirtyDays == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _tmpIsRegisterLessThirtyDays ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, _tmp_2);
        }
        if (entity.getPromoterId() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getPromoterId());
        }
        if (entity.getFansCount() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getFansCount());
        }
        final Integer _tmp_3;
        final Boolean _tmpIsRecordTaskWatch = entity.isRecordTaskWatch();
        if (_tmpIsRecordTaskWatch == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _tmpIsRecordTaskWatch ? 1 : 0;
        }
        if (_tmp_3 == null) {
          statement.bindNull(30);
        } else {
          statement.bindLong(30, _tmp_3);
        }
        // showCollection is an Integer, not a Boolean, so its raw number is bound with no 0/1
        // mapping.
        if (entity.getShowCollection() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.getShowCollection());
        }
        if (entity.getWechatNickname() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getWechatNickname());
        }
        if (entity.getWechatOpenId() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getWechatOpenId());
        }
        if (entity.getWechatUnionId() == null) {
          statement.bindNull(34);
        } else {
          statement.bindText(34, entity.getWechatUnionId());
        }
        if (entity.getWechatAvatar() == null) {
          statement.bindNull(35);
        } else {
          statement.bindText(35, entity.getWechatAvatar());
        }
      }
    };
    // deleteUser uses this adapter through handle, which binds the entity and runs the DELETE.
    this.__deleteAdapterOfUserEntity = new EntityDeleteOrUpdateAdapter<UserEntity>() {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on userId only, so two entities with the same userId delete the same row,
        // whatever their other fields hold.
        return "DELETE FROM `users` WHERE `userId` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          @NonNull final UserEntity entity) {
        // Only the key is bound, and a userId with no matching row deletes zero rows.
        statement.bindLong(1, entity.getUserId());
      }
    };
  }

  /**
   * Runs the adapter's INSERT OR REPLACE inside a write transaction and resolves to Unit once the
   * statement has run.
   */
  @Override
  public Object insertUser(final UserEntity user,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // insert binds the entity through the adapter's bind method and executes the statement on
      // this lambda's connection.
      __insertAdapterOfUserEntity.insert(_connection, user);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Removes the row whose userId equals the given user's userId, inside a write transaction.
   */
  @Override
  public Object deleteUser(final UserEntity user,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfUserEntity.handle(_connection, user);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Empties the users table. The statement is prepared inside the lambda so that it belongs to the
   * connection performSuspending provides.
   */
  @Override
  public Object clearAllUsers(final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM users";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A single step executes the DELETE; it produces no rows, so the return value of step is
        // ignored.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // Closing in finally releases the statement even when step throws.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Resolves to the first row of users as a UserEntity, or to null when the table is empty.
   */
  @Override
  public Object getUser(final Continuation<? super UserEntity> $completion) {
    // LIMIT 1 caps the read at one row; with no ORDER BY, the query itself does not fix which row
    // that is when several exist.
    final String _sql = "SELECT * FROM users LIMIT 1";
    // true, false marks the work as read-only and outside a transaction, as in the other read
    // methods.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name, not position, so SELECT * works whatever the table's column
        // order. If a column is missing, getColumnIndexOrThrow throws, and the finally block still
        // closes the statement.
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUserName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userName");
        final int _columnIndexOfPhone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "phone");
        final int _columnIndexOfUserInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userInfo");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfGender = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gender");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "token");
        final int _columnIndexOfNewUserName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "newUserName");
        final int _columnIndexOfNewAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "newAvatarUrl");
        final int _columnIndexOfNewUserInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "newUserInfo");
        final int _columnIndexOfAvatarAuditStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarAuditStatus");
        final int _columnIndexOfInfoAuditStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "infoAuditStatus");
        final int _columnIndexOfNameAuditStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameAuditStatus");
        final int _columnIndexOfFollowCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "followCount");
        final int _columnIndexOfLikeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "likeCount");
        final int _columnIndexOfAvatarFrame = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarFrame");
        final int _columnIndexOfIdentifyType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "identifyType");
        final int _columnIndexOfBadgeLogoNameStr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "badgeLogoNameStr");
        final int _columnIndexOfBadgeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "badgeId");
        final int _columnIndexOfIdentifyLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "identifyLevel");
        final int _columnIndexOfIdentifyExp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "identifyExp");
        final int _columnIndexOfIdentifyLevelUpNeed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "identifyLevelUpNeed");
        final int _columnIndexOfActiveDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "activeDays");
        final int _columnIndexOfIsPromoter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPromoter");
        final int _columnIndexOfShowBind = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showBind");
        final int _columnIndexOfIsRegisterLessThirtyDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRegisterLessThirtyDays");
        final int _columnIndexOfPromoterId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "promoterId");
        final int _columnIndexOfFansCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fansCount");
        final int _columnIndexOfIsRecordTaskWatch = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRecordTaskWatch");
        final int _columnIndexOfShowCollection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showCollection");
        final int _columnIndexOfWechatNickname = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "wechatNickname");
        final int _columnIndexOfWechatOpenId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "wechatOpenId");
        final int _columnIndexOfWechatUnionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "wechatUnionId");
        final int _columnIndexOfWechatAvatar = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "wechatAvatar");
        final UserEntity _result;
        // step returns false on an empty table, which leads to the null result below.
        if (_stmt.step()) {
          final long _tmpUserId;
          // userId is the only column read without an isNull check.
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId);
          final String _tmpUserName;
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null;
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName);
          }
          final String _tmpPhone;
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null;
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone);
          }
          final String _tmpUserInfo;
          if (_stmt.isNull(_columnIndexOfUserInfo)) {
            _tmpUserInfo = null;
          } else {
            _tmpUserInfo = _stmt.getText(_columnIndexOfUserInfo);
          }
          final String _tmpAvatarUrl;
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null;
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl);
          }
          final Integer _tmpGender;
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null;
          } else {
            // The cast narrows the stored 64-bit value to int, so a value above Integer.MAX_VALUE
            // wraps: 2147483648 comes back as -2147483648. Every Integer column below is read the
            // same way.
            _tmpGender = (int) (_stmt.getLong(_columnIndexOfGender));
          }
          final Integer _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = (int) (_stmt.getLong(_columnIndexOfStatus));
          }
          final String _tmpToken;
          if (_stmt.isNull(_columnIndexOfToken)) {
            _tmpToken = null;
          } else {
            _tmpToken = _stmt.getText(_columnIndexOfToken);
          }
          final String _tmpNewUserName;
          if (_stmt.isNull(_columnIndexOfNewUserName)) {
            _tmpNewUserName = null;
          } else {
            _tmpNewUserName = _stmt.getText(_columnIndexOfNewUserName);
          }
          final String _tmpNewAvatarUrl;
          if (_stmt.isNull(_columnIndexOfNewAvatarUrl)) {
            _tmpNewAvatarUrl = null;
          } else {
            _tmpNewAvatarUrl = _stmt.getText(_columnIndexOfNewAvatarUrl);
          }
          final String _tmpNewUserInfo;
          if (_stmt.isNull(_columnIndexOfNewUserInfo)) {
            _tmpNewUserInfo = null;
          } else {
            _tmpNewUserInfo = _stmt.getText(_columnIndexOfNewUserInfo);
          }
          final Integer _tmpAvatarAuditStatus;
          if (_stmt.isNull(_columnIndexOfAvatarAuditStatus)) {
            _tmpAvatarAuditStatus = null;
          } else {
            _tmpAvatarAuditStatus = (int) (_stmt.getLong(_columnIndexOfAvatarAuditStatus));
          }
          final Integer _tmpInfoAuditStatus;
          if (_stmt.isNull(_columnIndexOfInfoAuditStatus)) {
            _tmpInfoAuditStatus = null;
          } else {
            _tmpInfoAuditStatus = (int) (_stmt.getLong(_columnIndexOfInfoAuditStatus));
          }
          final Integer _tmpNameAuditStatus;
          if (_stmt.isNull(_columnIndexOfNameAuditStatus)) {
            _tmpNameAuditStatus = null;
          } else {
            _tmpNameAuditStatus = (int) (_stmt.getLong(_columnIndexOfNameAuditStatus));
          }
          final Integer _tmpFollowCount;
          if (_stmt.isNull(_columnIndexOfFollowCount)) {
            _tmpFollowCount = null;
          } else {
            _tmpFollowCount = (int) (_stmt.getLong(_columnIndexOfFollowCount));
          }
          final Integer _tmpLikeCount;
          if (_stmt.isNull(_columnIndexOfLikeCount)) {
            _tmpLikeCount = null;
          } else {
            _tmpLikeCount = (int) (_stmt.getLong(_columnIndexOfLikeCount));
          }
          final String _tmpAvatarFrame;
          if (_stmt.isNull(_columnIndexOfAvatarFrame)) {
            _tmpAvatarFrame = null;
          } else {
            _tmpAvatarFrame = _stmt.getText(_columnIndexOfAvatarFrame);
          }
          final Integer _tmpIdentifyType;
          if (_stmt.isNull(_columnIndexOfIdentifyType)) {
            _tmpIdentifyType = null;
          } else {
            _tmpIdentifyType = (int) (_stmt.getLong(_columnIndexOfIdentifyType));
          }
          final String _tmpBadgeLogoNameStr;
          if (_stmt.isNull(_columnIndexOfBadgeLogoNameStr)) {
            _tmpBadgeLogoNameStr = null;
          } else {
            _tmpBadgeLogoNameStr = _stmt.getText(_columnIndexOfBadgeLogoNameStr);
          }
          final String _tmpBadgeId;
          if (_stmt.isNull(_columnIndexOfBadgeId)) {
            _tmpBadgeId = null;
          } else {
            _tmpBadgeId = _stmt.getText(_columnIndexOfBadgeId);
          }
          final Integer _tmpIdentifyLevel;
          if (_stmt.isNull(_columnIndexOfIdentifyLevel)) {
            _tmpIdentifyLevel = null;
          } else {
            _tmpIdentifyLevel = (int) (_stmt.getLong(_columnIndexOfIdentifyLevel));
          }
          final Integer _tmpIdentifyExp;
          if (_stmt.isNull(_columnIndexOfIdentifyExp)) {
            _tmpIdentifyExp = null;
          } else {
            _tmpIdentifyExp = (int) (_stmt.getLong(_columnIndexOfIdentifyExp));
          }
          final Integer _tmpIdentifyLevelUpNeed;
          if (_stmt.isNull(_columnIndexOfIdentifyLevelUpNeed)) {
            _tmpIdentifyLevelUpNeed = null;
          } else {
            _tmpIdentifyLevelUpNeed = (int) (_stmt.getLong(_columnIndexOfIdentifyLevelUpNeed));
          }
          final Integer _tmpActiveDays;
          if (_stmt.isNull(_columnIndexOfActiveDays)) {
            _tmpActiveDays = null;
          } else {
            _tmpActiveDays = (int) (_stmt.getLong(_columnIndexOfActiveDays));
          }
          // Boolean columns are read through an Integer first, so a stored NULL stays null instead
          // of becoming false.
          final Boolean _tmpIsPromoter;
          final Integer _tmp;
          if (_stmt.isNull(_columnIndexOfIsPromoter)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(_columnIndexOfIsPromoter));
          }
          if (_tmp == null) {
            _tmpIsPromoter = null;
          } else {
            // Any nonzero value reads as true, so a stored 2 decodes to true, not only 1.
            _tmpIsPromoter = _tmp != 0;
          }
          final Boolean _tmpShowBind;
          final Integer _tmp_1;
          if (_stmt.isNull(_columnIndexOfShowBind)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfShowBind));
          }
          if (_tmp_1 == null) {
            _tmpShowBind = null;
          } else {
            _tmpShowBind = _tmp_1 != 0;
          }
          final Boolean _tmpIsRegisterLessThirtyDays;
          final Integer _tmp_2;
          if (_stmt.isNull(_columnIndexOfIsRegisterLessThirtyDays)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRegisterLessThirtyDays));
          }
          if (_tmp_2 == null) {
            _tmpIsRegisterLessThirtyDays = null;
          } else {
            _tmpIsRegisterLessThirtyDays = _tmp_2 != 0;
          }
          final String _tmpPromoterId;
          if (_stmt.isNull(_columnIndexOfPromoterId)) {
            _tmpPromoterId = null;
          } else {
            _tmpPromoterId = _stmt.getText(_columnIndexOfPromoterId);
          }
          final Integer _tmpFansCount;
          if (_stmt.isNull(_columnIndexOfFansCount)) {
            _tmpFansCount = null;
          } else {
            _tmpFansCount = (int) (_stmt.getLong(_columnIndexOfFansCount));
          }
          final Boolean _tmpIsRecordTaskWatch;
          final Integer _tmp_3;
          if (_stmt.isNull(_columnIndexOfIsRecordTaskWatch)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsRecordTaskWatch));
          }
          if (_tmp_3 == null) {
            _tmpIsRecordTaskWatch = null;
          } else {
            _tmpIsRecordTaskWatch = _tmp_3 != 0;
          }
          final Integer _tmpShowCollection;
          if (_stmt.isNull(_columnIndexOfShowCollection)) {
            _tmpShowCollection = null;
          } else {
            _tmpShowCollection = (int) (_stmt.getLong(_columnIndexOfShowCollection));
          }
          final String _tmpWechatNickname;
          if (_stmt.isNull(_columnIndexOfWechatNickname)) {
            _tmpWechatNickname = null;
          } else {
            _tmpWechatNickname = _stmt.getText(_columnIndexOfWechatNickname);
          }
          final String _tmpWechatOpenId;
          if (_stmt.isNull(_columnIndexOfWechatOpenId)) {
            _tmpWechatOpenId = null;
          } else {
            _tmpWechatOpenId = _stmt.getText(_columnIndexOfWechatOpenId);
          }
          final String _tmpWechatUnionId;
          if (_stmt.isNull(_columnIndexOfWechatUnionId)) {
            _tmpWechatUnionId = null;
          } else {
            _tmpWechatUnionId = _stmt.getText(_columnIndexOfWechatUnionId);
          }
          final String _tmpWechatAvatar;
          if (_stmt.isNull(_columnIndexOfWechatAvatar)) {
            _tmpWechatAvatar = null;
          } else {
            _tmpWechatAvatar = _stmt.getText(_columnIndexOfWechatAvatar);
          }
          // Arguments are positional and must follow UserEntity's constructor order. Swapping two
          // values of the same type, such as two Strings, would still compile and put data in the
          // wrong field.
          _result = new UserEntity(_tmpUserId,_tmpUserName,_tmpPhone,_tmpUserInfo,_tmpAvatarUrl,_tmpGender,_tmpStatus,_tmpToken,_tmpNewUserName,_tmpNewAvatarUrl,_tmpNewUserInfo,_tmpAvatarAuditStatus,_tmpInfoAuditStatus,_tmpNameAuditStatus,_tmpFollowCount,_tmpLikeCount,_tmpAvatarFrame,_tmpIdentifyType,_tmpBadgeLogoNameStr,_tmpBadgeId,_tmpIdentifyLevel,_tmpIdentifyExp,_tmpIdentifyLevelUpNeed,_tmpActiveDays,_tmpIsPromoter,_tmpShowBind,_tmpIsRegisterLessThirtyDays,_tmpPromoterId,_tmpFansCount,_tmpIsRecordTaskWatch,_tmpShowCollection,_tmpWechatNickname,_tmpWechatOpenId,_tmpWechatUnionId,_tmpWechatAvatar);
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
   * Resolves to the token of the first row by reading one column instead of building a whole
   * UserEntity.
   */
  @Override
  public Object getToken(final Continuation<? super String> $completion) {
    final String _sql = "SELECT token FROM users LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final String _result;
        if (_stmt.step()) {
          // Index 0 is the only column the query selects.
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          // An empty table and a stored NULL token both give null, so callers cannot tell the two
          // cases apart from this result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Sets followCount on the row with the given userId inside a write transaction. The int count is
   * widened to long when it is bound.
   */
  @Override
  public Object updateUserFollow(final int count, final long userId,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE users SET followCount = ? WHERE userId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Bind indexes follow the placeholder order in the SQL: 1 is followCount and 2 is userId.
        _stmt.bindLong(_argIndex, count);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        // If no row has this userId, the UPDATE changes nothing and raises no error, so a missing
        // user goes unnoticed here.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Resolves to whether users holds at least one row.
   */
  @Override
  public Object hasUser(final Continuation<? super Boolean> $completion) {
    // EXISTS yields a single row holding 1 when any user row exists and 0 when the table is empty,
    // which map to true and false below.
    final String _sql = "SELECT EXISTS(SELECT * FROM users)";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Boolean _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp == null ? null : _tmp != 0;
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
   * Returns an empty list, meaning this DAO declares no type converters it depends on.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
