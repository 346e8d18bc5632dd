/*
 * Tracks whether the user has accepted the privacy agreement in a private SharedPreferences file,
 * and reports acceptance or withdrawal to a server through a Retrofit service. agree() stores the
 * consent flag and notifies IconDrawables. reportAgree() then sends a status-1 record in a
 * main-thread coroutine and sets a retry flag unless the server answers 1. On first access, the
 * object repeats both steps when that flag is set. revokeAgree() cancels the pending report, sends
 * a status-2 record and clears both flags only on success.
 */
package com.torrerex.dependencies.privacy

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.setting.entity.PrivacyReqData
import com.torrerex.storyline.biz_mainpage.privacy.api.PrivacyDataApiService
import icons.IconDrawables
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object PrivacyUtil {

    /**
     * Built on first use, so Retrofit is not touched until a request is made.
     */
    private val mApi: PrivacyDataApiService by lazy {
        RetrofitClient.retrofit.create(PrivacyDataApiService::class.java)
    }
    private val mMainScope = MainScope()

    /**
     * Holds only the latest report; a second reportAgree call replaces the reference without
     * cancelling the earlier job.
     */
    private var mReportJob: Job? = null

    private val sharedPreferences: SharedPreferences by lazy {
        Utils.getApp().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    /**
     * Kept in memory only, so it is false again after every process restart.
     */
    private var singleFakeAgree = false

    fun isSingleFakeAgree(): Boolean = singleFakeAgree

    fun setSingleFakeAgree(agree: Boolean) {
        singleFakeAgree = agree
    }

    /**
     * Runs once, on the first use of any member of the object, so an unconfirmed report is resent
     * when a later launch touches PrivacyUtil.
     */
    init {
        // A report that failed earlier is retried on startup
        val needResuemReport =
            sharedPreferences.getBoolean("KEY_PRIVACY_NEED_REPORT", false)
        if (needResuemReport) {
            agree()
            reportAgree()
        }
    }

    /**
     * Returns the response's data field, or null when the call throws; callers treat only 1 as
     * success.
     */
    private suspend fun privacyRequest(): Int? {
        return try {
            val data = PrivacyReqData(
                userId = null,
                deviceId = IdUtils.getDeviceId(),
                agreementType = 1,
                agreementVersion = "1.0.0",
                agreeStatus = 1,
                versionCode = AppUtils.getAppVersionCode().toString(),
                ipAddress = null,
                userAgent = null
            )
            val res = mApi.requestPrivacy(data)
            res.data
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * The same request as privacyRequest, except that agreeStatus 2 marks withdrawal.
     */
    private suspend fun rollbackPrivacyRequest(): Int? {
        return try {
            val data = PrivacyReqData(
                userId = null,
                deviceId = IdUtils.getDeviceId(),
                agreementType = 1,
                agreementVersion = "1.0.0",
                agreeStatus = 2,
                versionCode = AppUtils.getAppVersionCode().toString(),
                ipAddress = null,
                userAgent = null
            )
            val res = mApi.requestPrivacy(data)
            res.data
        } catch (e: Exception) {
            return null
        }
    }

    fun agree() {
        // commit = true writes synchronously, so the flag is stored before onLoginCallback runs.
        sharedPreferences.edit(commit = true) {
            putBoolean("KEY_PRIVACY_AGREE", true)
        }
        IconDrawables.instance.onLoginCallback(true)
    }

    fun isPrivacyAgree(): Boolean {
        return sharedPreferences.getBoolean("KEY_PRIVACY_AGREE", false)
    }

    fun reportAgree() {
        mReportJob = mMainScope.launch {
            val result = privacyRequest()
            // Only a data value of 1 counts as success; null or any other value keeps the retry
            // flag set, unless consent has been revoked meanwhile.
            if (result != 1 && isPrivacyAgree()) {
                sharedPreferences.edit {
                    putBoolean("KEY_PRIVACY_NEED_REPORT", true)
                }
            } else {
                sharedPreferences.edit {
                    putBoolean("KEY_PRIVACY_NEED_REPORT", false)
                }
            }
        }
    }

    /**
     * Example: a network failure gives null, so it returns false and both flags keep their values.
     */
    suspend fun revokeAgree(): Boolean {
        mReportJob?.cancel()
        val result = rollbackPrivacyRequest()
        if (result == 1) {
            sharedPreferences.edit(commit = true) {
                putBoolean("KEY_PRIVACY_AGREE", false)
            }
            sharedPreferences.edit(commit = true) {
                putBoolean("KEY_PRIVACY_NEED_REPORT", false)
            }
            IconDrawables.instance.onLoginCallback(false)
            return true
        } else {
            return false
        }

    }
}
