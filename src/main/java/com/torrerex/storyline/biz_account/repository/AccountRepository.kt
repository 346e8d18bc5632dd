/*
 * Links a remote account service with a local user store. Login and profile updates call the
 * server first and, on success, replace the saved user with the result. Reads and plain logout
 * touch only local storage.
 */
package com.torrerex.storyline.biz_account.repository

import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.source.local.LocalDataSource
import com.torrerex.storyline.biz_account.source.remote.RemoteDataSource

class AccountRepository(
    private val remoteDataSource: RemoteDataSource,
    private val localDataSource: LocalDataSource
) {

    suspend fun loginByToken(token: String): UserInfo? {
        val userInfo = remoteDataSource.loginByToken(token) ?: return null
        // Clearing before saving leaves only the newly logged-in user stored.
        localDataSource.clearUser()
        localDataSource.saveUser(userInfo)
        return userInfo
    }

    suspend fun requestCode(phone: String): Boolean {
        // A null reply from the server counts as failure.
        return remoteDataSource.requestCode(phone) ?: false
    }

    suspend fun loginByCode(phone: String, code: String): UserInfo? {
        val userInfo = remoteDataSource.loginByCode(phone, code) ?: return null
        localDataSource.clearUser()
        localDataSource.saveUser(userInfo)
        return userInfo
    }

    suspend fun refreshName(): String {
        return remoteDataSource.refreshName()
    }

    suspend fun postPhoto(userId: Long, path: String): String {
        return remoteDataSource.postPhoto(userId, path)
    }

    suspend fun updateUserInfo(
        userId: Long,
        userName: String,
        avatarUrl: String,
        userInfo: String,
        gender: Int
    ): Boolean? {
        // The server expects only the avatar's file name, without path or query
        val s = avatarUrl.split("?").first().split("/").last()

        val result = remoteDataSource.updateUserInfo(userId, userName, s, userInfo, gender)
        // A false or null result is returned as is and leaves the stored user unchanged.
        if (result != true) return result

        // The userInfo argument is stored as numberId. If no user is stored, nothing is saved
        // locally.
        val userInfo = getUserInfo()?.copy(
            userName = userName,
            avatarId = avatarUrl,
            sex = gender,
            numberId = userInfo,
        ) ?: return result
        localDataSource.clearUser()
        localDataSource.saveUser(userInfo)
        return result
    }

    /**
     * Always returns true. The server session is only ended through logoutOnServer.
     */
    suspend fun logout(): Boolean {
        clearUserInfo()
        return true
    }

    suspend fun logoutOnServer(): Boolean {
        // Without a stored user or userId, this returns false with no network call.
        val user = getUserInfo() ?: return false
        val userId = user.userId ?: return false
        val deviceId = IdUtils.deviceId
        return remoteDataSource.logoutOnServer(userId, deviceId) ?: false
    }

    suspend fun getUserInfo(): UserInfo? {
        return localDataSource.getUser()
    }

    suspend fun clearUserInfo() {
        localDataSource.clearUser()
    }

}
