/*
 * Coordinates account operations between a remote account source and a local user store. Most
 * calls that get a user back from the remote side persist it by calling clearUsers and then
 * saveUser, so the stored record is replaced rather than added beside the old one. Several methods
 * read the stored user first and stop early when it or its userId is missing, so a user has to be
 * saved before they can do anything. Pair results keep the String returned by the remote call
 * unchanged.
 */
package app.account

import account.data.AccountRepository
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo

class UserRepository(
    val remoteDataSource: AccountRepository,
    val localDataSource: account.db.UserRepository
) {

    suspend fun getUserWithWechatInfo(code: String, state: String?, openId: String?, unionId: String?): Pair<UserInfo?, String> {
        val resultPair = remoteDataSource.bindWechat(code, state, openId, unionId)
        val userInfo = resultPair.first
        val localInfo = getLocalUserInfo()
        // When the remote user has no userId or nothing is stored, nothing is written, and the
        // stored user (possibly null) is returned with the remote string.
        return if (userInfo?.userId == null || localInfo == null) {
            Pair(localInfo, resultPair.second)
        } else {
            // Only the four wechat fields come from the remote result; every other field keeps its
            // stored value.
            val localUserInfo = localInfo.copy(
                wechatNickname = userInfo.wechatNickname,
                wechatOpenId = userInfo.wechatOpenId,
                wechatUnionId = userInfo.wechatUnionId,
                wechatAvatarUrl = userInfo.wechatAvatarUrl
            )
            localDataSource.clearUsers()
            localDataSource.saveUser(localUserInfo)
            Pair(localUserInfo, resultPair.second)
        }
    }

    suspend fun clearLocalUser() {
        localDataSource.clearUsers()
    }

    suspend fun getLocalUserInfo(): UserInfo? {
        return localDataSource.getCurrentUser()
    }

    suspend fun refreshUserInfo(code: String, state: String, openId: String?, unionId: String?, nickName: String?, avatarUrl: String?): Pair<UserInfo?, String> {
        val resultPair = remoteDataSource.loginByCode(code, state, openId, unionId, nickName, avatarUrl)
        // A null user leaves the stored record untouched while the pair is still returned.
        resultPair.first?.let {
            localDataSource.clearUsers()
            localDataSource.saveUser(it)
        }
        return resultPair
    }

    suspend fun updateDeviceStatus(token: String, phone: String?, phoneToken: String?, carrierType: String?, password: String?): UserInfo? {
        val userInfo = remoteDataSource.loginByToken(token, phone, phoneToken, carrierType, password)
        userInfo?.let {
            localDataSource.clearUsers()
            localDataSource.saveUser(it)
        }
        return userInfo
    }

    /**
     * Only clears local data, makes no remote call, and returns true in every case.
     */
    suspend fun logout(): Boolean {
        clearLocalUser()
        return true
    }

    suspend fun logoutDevice(): Boolean {
        // Returns false without calling the remote side when no user is stored or it has no
        // userId.
        val localInfo = getLocalUserInfo() ?: return false
        val userId = localInfo.userId ?: return false
        val deviceId = IdUtils.deviceId
        return remoteDataSource.logout(userId, deviceId)
    }

    suspend fun removeDeviceBinding(userId: Long, deviceId: String) = remoteDataSource.upLoadAvatar(userId, deviceId)

    suspend fun fetchRemoteUser() = remoteDataSource.refreshAvatar()

    suspend fun fetchRemoteUserProfile() = remoteDataSource.refreshName()

    suspend fun refreshToken(): Boolean {
        val userInfo = getLocalUserInfo() ?: return false
        val userId = userInfo.userId ?: return false
        val deviceId = IdUtils.deviceId
        // A null token returns false and leaves the stored record unchanged; otherwise only the
        // token field is replaced.
        val updatedToken = remoteDataSource.refreshToken(userId, deviceId) ?: return false
        val updatedInfo = userInfo.copy(token = updatedToken)
        localDataSource.clearUsers()
        localDataSource.saveUser(updatedInfo)
        return true
    }

    suspend fun getUserInfoByUserId(userId: Long, userToken: String): UserInfo? {
        // A null remote result returns null before anything local is cleared.
        val userInfo = remoteDataSource.refreshUserInfo(userId) ?: return null
        // Fall back to the given value when the server sent no token
        val updatedUserInfo = if (userInfo.token == null) userInfo.copy(token = userToken) else userInfo
        localDataSource.clearUsers()
        localDataSource.saveUser(updatedUserInfo)
        return updatedUserInfo
    }

    suspend fun fetchUserByToken(token: String) = remoteDataSource.sendVerifyCode(token)

    /**
     * A null remote answer counts as false.
     */
    suspend fun isBound(userId: Long, targetId: Long): Boolean = remoteDataSource.showCollect(userId, targetId) ?: false

    suspend fun updateUserGender(user: UserInfo, gender: Int): UserInfo {
        // The returned copy is not saved as a whole; only updateFollow persists the value, and it
        // runs only when userId is non-null.
        val updatedUser = user.copy(followStatus = gender)
        user.userId?.let { localDataSource.updateFollow(gender, it) }
        return updatedUser
    }

    suspend fun updateUserProfile(userId: Long, userName: String, avatarUrl: String, nickname: String, gender: Int): UserInfo? {
        // Keeps the text after the last slash, ignoring any query: "dir/pic.png?v=2" gives
        // "pic.png", and a value with neither character passes through whole.
        val avatarFileName = avatarUrl.split("?").first().split("/").last()
        val success = remoteDataSource.updateUserInfo(userId, userName, avatarFileName, nickname, gender)
        if (!success) return null
        // Runs only after the remote update reports success, and needs a stored user.
        val localInfo = getLocalUserInfo() ?: return null
        // Each conditional yields the passed-in value either way. The stored avatarUrl keeps the
        // full URL, while the remote call got only the file name.
        val updatedInfo = localInfo.copy(
            gender = gender,
            userName = if (localInfo.userName != userName) userName else localInfo.userName,
            userInfo = if (localInfo.userInfo != nickname) nickname else localInfo.userInfo,
            avatarUrl = if (localInfo.avatarUrl != avatarUrl) avatarUrl else localInfo.avatarUrl,
        )
        localDataSource.clearUsers()
        localDataSource.saveUser(updatedInfo)
        return updatedInfo
    }

    suspend fun fetchUserAndSync(phone: String, isRegister: Boolean): Pair<UserInfo?, String> {
        val resultPair = remoteDataSource.wechatCallback(phone)
        // The result is stored only for registration and only when the returned user has a userId;
        // otherwise local data is left alone.
        if (isRegister) {
            resultPair.first?.userId?.let {
                localDataSource.clearUsers()
                localDataSource.saveUser(resultPair.first!!)
            }
        }
        return resultPair
    }
}
