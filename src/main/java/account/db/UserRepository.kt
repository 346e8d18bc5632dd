/*
 * Maps the single stored user between the database and the app's UserInfo model. getCurrentUser
 * reads the row through the user DAO and builds a UserInfo. saveUser turns a UserInfo into a
 * UserEntity and hands it to insertUser, while clearUsers and updateFollow change storage
 * directly. Each method is a suspend function that fetches db.userDao() on every call, so the
 * class keeps no state of its own. isNew and preferenceTypeList have no column, so they do not
 * survive a save followed by a read.
 */
package account.db

import com.torrerex.storyline.base_data.account.entity.UserEntity
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.db.AppDatabase

class UserRepository(private val db: AppDatabase) {

    /**
     * Delegates to clearAllUsers; once no user row remains, getCurrentUser returns null.
     */
    suspend fun clearUsers(){
        db.userDao().clearAllUsers()
    }

    /**
     * Reads through dao.getUser and copies each column into UserInfo one to one, except that the
     * entity's wechatAvatar goes to wechatAvatarUrl and preferenceTypeList is always null.
     */
    suspend fun getCurrentUser(): UserInfo? {
        val dao = db.userDao()
        // Returns null when the table has no user row. isNew is always false on read, since
        // a stored user has already logged in once. Nullable flags become false, fansCount becomes
        // 0 and showCollection becomes 1 when the stored column is null.
        return dao.getUser()?.let {
            UserInfo(
                userId = it.userId,
                phone = it.phone,
                isNew = false,
                preferenceTypeList = null,
                userName = it.userName,
                userInfo = it.userInfo,
                avatarUrl = it.avatarUrl,
                gender = it.gender,
                status = it.status,

                token = it.token,
                newUserName = it.newUserName,
                newAvatarUrl = it.newAvatarUrl,
                newUserInfo = it.newUserInfo,
                avatarAuditStatus = it.avatarAuditStatus,
                infoAuditStatus = it.infoAuditStatus,
                nameAuditStatus = it.nameAuditStatus,
                followCount = it.followCount,
                likeCount = it.likeCount,
                avatarFrame = it.avatarFrame,
                identifyType = it.identifyType,
                badgeLogoNameStr = it.badgeLogoNameStr,
                badgeId = it.badgeId,
                identifyLevel = it.identifyLevel,
                identifyExp = it.identifyExp,
                identifyLevelUpNeed = it.identifyLevelUpNeed,
                activeDays = it.activeDays,
                isPromoter = it.isPromoter ?: false,
                showBind = it.showBind ?: false,
                isRegisterLessThirtyDays = it.isRegisterLessThirtyDays ?: false,
                promoterId = it.promoterId,
                fansCount = it.fansCount ?: 0,
                isRecordTaskWatch = it.isRecordTaskWatch ?: false,
                showCollection = it.showCollection ?: 1,
                wechatNickname = it.wechatNickname,
                wechatOpenId = it.wechatOpenId,
                wechatUnionId = it.wechatUnionId,
                wechatAvatarUrl = it.wechatAvatar,
            )
        }
    }

    /**
     * Writes every UserInfo field the entity has a column for. The nullable flags, fansCount and
     * showCollection are stored as they are, and their defaults are only applied when
     * getCurrentUser reads them back. wechatAvatarUrl is stored in the wechatAvatar column.
     */
    suspend fun saveUser(user: UserInfo){
        // A null userId is stored as 0L, so a UserInfo with no id still produces a row whose
        // userId is 0.
        db.userDao().insertUser(
            UserEntity(
                userId = user.userId ?: 0L,
                userName = user.userName,
                phone = user.phone,
                userInfo = user.userInfo,
                avatarUrl = user.avatarUrl,
                gender = user.gender,
                status = user.status,
                token = user.token,
                newUserName = user.newUserName,
                newAvatarUrl = user.newAvatarUrl,
                newUserInfo = user.newUserInfo,
                avatarAuditStatus = user.avatarAuditStatus,
                infoAuditStatus = user.infoAuditStatus,
                nameAuditStatus = user.nameAuditStatus,
                followCount = user.followCount,
                likeCount = user.likeCount,
                avatarFrame = user.avatarFrame,
                identifyType = user.identifyType,
                badgeLogoNameStr = user.badgeLogoNameStr,
                badgeId = user.badgeId,
                identifyLevel = user.identifyLevel,
                identifyExp = user.identifyExp,
                identifyLevelUpNeed = user.identifyLevelUpNeed,
                activeDays = user.activeDays,
                isPromoter = user.isPromoter,
                showBind = user.showBind,
                isRegisterLessThirtyDays = user.isRegisterLessThirtyDays,
                promoterId = user.promoterId,
                fansCount = user.fansCount,
                isRecordTaskWatch = user.isRecordTaskWatch,
                showCollection = user.showCollection,
                wechatNickname = user.wechatNickname,
                wechatOpenId = user.wechatOpenId,
                wechatUnionId = user.wechatUnionId,
                wechatAvatar = user.wechatAvatarUrl,

            )
        )
    }

    /**
     * Changes only the follow value for userId instead of rewriting the whole entity as saveUser
     * does; the DAO takes follow first and userId second.
     */
    suspend fun updateFollow(follow: Int,userId: Long){
        db.userDao().updateUserFollow(follow,userId)
    }
}
