package com.torrerex.storyline.base_data.account.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户表
 */

@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val userId: Long,
    val userName: String?,
    val phone: String?,
    val userInfo: String?,
    val avatarUrl: String?,
    val gender: Int?,
    val status: Int?,
    val token: String?,
    val newUserName: String?,
    val newAvatarUrl: String?,
    val newUserInfo: String?,
    val avatarAuditStatus: Int?,
    val infoAuditStatus: Int?,
    val nameAuditStatus: Int?,
    val followCount: Int?,
    val likeCount: Int?,
    val avatarFrame: String?,
    val identifyType: Int?,
    val badgeLogoNameStr: String?,
    val badgeId: String?,
    val identifyLevel: Int? = null,
    val identifyExp: Int? = null,
    val identifyLevelUpNeed: Int? = null,
    val activeDays: Int? = null,
    val isPromoter: Boolean? = false,
    val showBind: Boolean? = false,                 //是否显示绑定按钮
    val isRegisterLessThirtyDays: Boolean? = false, //注册是否是30天内
    val promoterId: String? = "",                   //邀请码
    val fansCount: Int? = 0,                        //粉丝数
    val isRecordTaskWatch: Boolean? = false,
    val showCollection: Int? = 1,        //是否显示收藏列表

    //微信授权信息
    val wechatNickname: String?,
    val wechatOpenId: String?,
    val wechatUnionId: String?,
    val wechatAvatar: String?
)
