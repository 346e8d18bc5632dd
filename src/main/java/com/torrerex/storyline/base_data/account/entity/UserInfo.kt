package com.torrerex.storyline.base_data.account.entity

//用户基础信息
data class UserInfo(
    val userId: Long?,  //用户ID
    val phone: String?,  //string 用户手机号
    val userName: String?,  //string 用户名
    val userInfo: String?,  //string 用户签名
    val avatarUrl: String?,//用户头像地址
    val gender: Int?,  //用户性别
    val status: Int?,  //用户的状态
    val isNew: Boolean?,  //是否为新用户
    val token: String?,  //string 用户token
    val preferenceTypeList: List<Bean>?,
    val newUserName: String?,
    val newAvatarUrl: String?,
    val newUserInfo: String?,
    val avatarAuditStatus: Int?,  //头像审核状态
    val infoAuditStatus: Int?,  //签名审核状态
    val nameAuditStatus: Int?,  //用户名审核状态
    val followCount: Int?, //关注数
    val likeCount: Int?, //点赞和获赞数
    val avatarFrame: String?,//头像框
    val identifyType: Int?,  //勋章类型
    val badgeLogoNameStr: String?,  //徽章名称
    val badgeId: String?,
    val isPromoter: Boolean = false,
    val showBind: Boolean = false,//是否显示拉人下线
    val isRegisterLessThirtyDays: Boolean = false,//30天内注册的新用户
    val promoterId: String? = "",//上级推荐人ID
    val fansCount: Int? = 0, //粉丝数
    val isRecordTaskWatch: Boolean = false, //是否记录定时任务观看
    val followStatus: Int = 1,  //关注状态
    var showCollection: Int = 1,//是否展示喜欢播放列表
    var wechatNickname: String?,//微信昵称
    var wechatOpenId: String?,//微信openId
    var wechatUnionId: String?,//微信unionId
    var wechatAvatarUrl: String?,//微信头像
    val identifyLevel: Int? = null,//: 段位等级
    val identifyExp: Int? = null, //: 段位积分
    val identifyLevelUpNeed: Int? = null,//: 升到下一级需要的积分
    val activeDays: Int? = null,//: 活跃天数
) {
    // Nested element type of preferenceTypeList. Both fields are nullable, so a missing
    // description or score must be handled by whoever reads the list. Being a data class, two
    // entries with the same description and score compare equal.
    data class Bean(
        val description: String?,//: 板块名称
        val score: Int?,//: 板块评分
    )
}
