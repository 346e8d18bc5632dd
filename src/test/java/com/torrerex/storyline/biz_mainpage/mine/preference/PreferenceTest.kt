package com.torrerex.storyline.biz_mainpage.mine.preference

import app.network.UserApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel.PreferenceViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/**
 * The content-type preferences: the tags come from the server, and a changed choice is saved to the
 * account there.
 */
@RunWith(RobolectricTestRunner::class)
class PreferenceTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    private fun login() {
        // The same number each time, because the server only has to send a code for it to read
        // back.
        val phone = "13900000077"
        val model = LoginByPhoneViewModel()
        var sent: Boolean? = null
        model.requestPhoneNumberCode(phone) { ok, _ -> sent = ok }
        waitFor { sent != null }
        var verified: Boolean? = null
        // The code is read back from the server; !! fails if none was sent for the number.
        model.verifyCode(standIn.server.smsCode(phone)!!) { ok, _ -> verified = ok }
        waitFor { model.loginSuccess }
        // Only checked once loginSuccess is set, by which time the callback has run.
        assertEquals(true, verified)
    }

    @Test
    fun aChosenThemeIsSavedToTheAccount() {
        login()
        val model = PreferenceViewModel()
        // The tags come from the server after the model is made; until then the key list is empty.
        waitFor { model.themeKeyState.isNotEmpty() }
        // The loaded state is the baseline, so nothing counts as changed yet.
        assertFalse(model.hasChanges())
        val theme = model.themeKeyState.first()

        model.onMultiSelect(model.themeState, theme)
        // One select gives the theme a score of 1.
        assertEquals(1, model.themeState[theme]!!.intValue)
        assertTrue(model.hasChanges())
        model.save()

        val api = RetrofitClient.retrofit.create(UserApi::class.java)
        var saved: List<UserInfo.Bean> = emptyList()
        // save returns before the server has stored anything, so the account's types are polled.
        waitFor {
            saved = runBlocking { api.getPerType(ReqPerType(IdUtils.getUserIdByBlocked(), IdUtils.getDeviceId())) }
                ?.data?.preferenceTypeList.orEmpty()
            saved.isNotEmpty()
        }
        assertTrue(UserInfo.Bean(theme, 1) in saved)
        // Every tag goes with it, the others at 0.
        assertEquals(model.themeKeyState.size, saved.size)
        assertTrue(saved.filter { it.description != theme }.all { it.score == 0 })
        // Once saved, the choice is no longer a change that the next pause saves and reports again.
        waitFor { !model.hasChanges() }
    }
}
