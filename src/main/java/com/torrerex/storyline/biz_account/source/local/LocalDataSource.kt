/*
 * Converts between UserInfo and the stored UserEntity row through the database's user DAO: saving
 * maps a UserInfo into a row, reading maps the row back, the token is read on its own, and
 * clearing removes all user rows.
 */
package com.torrerex.storyline.biz_account.source.local

import com.torrerex.storyline.base_data.account.dao.UserDao
import com.torrerex.storyline.base_data.account.entity.UserEntity
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.db.AppDatabase

/**
 * 本地数据源
 * 负责用户信息的本地存储和读取
 */
class LocalDataSource(private val db:AppDatabase) {

    suspend fun saveUser(user: UserInfo) {
        // A null userId is stored as 0.
        db.userDao().insertUser(UserEntity(user.userId ?:0, user.userName,user.phone, user.userInfo,user.avatarUrl,user.gender,user.status,user.token))

    }

    suspend fun getUser(): UserInfo? {

        // Returns null when the DAO finds no user row.
        return db.userDao().getUser()?.let {
            // Values not kept in the row are filled with false and an empty list on every read.
            UserInfo(it.userId, it.phone, it.userName, it.userInfo, it.avatarUrl, it.gender, it.status, false, it.token, emptyList())
        }
    }

    suspend fun getToken():String?{

        return db.userDao().getToken()
    }

    suspend fun clearUser() {
        db.userDao().clearAllUsers()
    }

}
