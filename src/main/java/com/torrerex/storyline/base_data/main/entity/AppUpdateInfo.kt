package com.torrerex.storyline.base_data.main.entity

/**
 * 应用升级信息
 *
 * @property dialog_title         弹框标题
 * @property app_icon_url         应用图标链接
 * @property app_name             应用名称
 * @property app_info             应用版本信息
 * @property content              更新内容说明
 * @property remark               备注
 * @property positive_button      升级按钮文描
 * @property negative_button      忽略按钮文描
 * @property positive_package     点击升级按钮时跳转目标应用的包名
 * @property positive_deep_link   点击升级按钮时跳转目标应用的DeepLink
 * @property positive_download_url 点击升级按钮时跳转目标应用的下载链接
 * @property negative_deep_link   点击忽略按钮时跳转目标应用的DeepLink
 * @property negative_package     点击忽略按钮时跳转目标应用的包名
 * @property negative_download_url 点击忽略按钮时跳转目标应用的下载链接
 *
 */
data class AppUpdateInfo(
    val dialog_title:String?,
    val app_icon_url: String?,
    val app_name: String?,
    val app_info: String?,
    val content: String?,
    val remark: String?,
    val positive_button: String?,
    val negative_button: String?,
    val positive_package: String?,
    val positive_deep_link: String?,
    val positive_download_url: String?,
    val negative_deep_link: String?,
    val negative_package: String?,
    val negative_download_url: String?,
    val force:Boolean =false
){
    /**
     * Valid when either the title or the content has non-blank text, so a dialog with only a body
     * and no title still counts. Null, empty and whitespace-only strings all count as missing. The
     * other fields, including force, never affect this check.
     */
    val isValid:Boolean get()= !dialog_title.isNullOrBlank() || !content.isNullOrBlank()
}
