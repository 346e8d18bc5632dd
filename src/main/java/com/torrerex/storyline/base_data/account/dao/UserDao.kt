/*
 * Room access to the users table, where inserting replaces any conflicting row. The table is read
 * as a single row, so callers treat it as holding one signed-in account.
 */
package com.torrerex.storyline.base_data.account.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torrerex.storyline.base_data.account.entity.UserEntity

/**

账号信息

 */
@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: UserEntity)

    /**
     * 判断数据库中是否有用户数据
     */
    @Query("SELECT EXISTS(SELECT * FROM users)")
    suspend fun  hasUser(): Boolean


    /**
     * With no ORDER BY, which row returns is not fixed when several exist; null when empty.
     */
    @Query("SELECT * FROM users LIMIT 1")
    suspend fun  getUser(): UserEntity?

    @Query("SELECT token FROM users LIMIT 1")
    suspend fun  getToken(): String?

    @Query("DELETE FROM users")
    suspend fun clearAllUsers()

    @Delete
    suspend fun  deleteUser(user: UserEntity)

    /**
     * Does nothing if no row has this userId.
     */
    @Query("UPDATE users SET followCount = :count WHERE userId = :userId")
    suspend fun updateUserFollow(count: Int,userId:Long)

}
