package com.torrerex.dependencies.utils

import android.app.Application
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.privacy.PrivacyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdUtilsTest {
    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
        // An OAID held in memory from an earlier test would bypass the stored value.
        IdUtils::class.java.getDeclaredField("mMemoryOaid").apply { isAccessible = true }.set(IdUtils, "")
        PrivacyUtil.setSingleFakeAgree(false)
        // No stored OAID, so the device id is the only id left to fall back on.
        SettingUtils.remove("oaid")
        // Consent as on a fresh install, in the store that PrivacyUtil keeps.
        @Suppress("UNCHECKED_CAST")
        val consent = PrivacyUtil::class.java.getDeclaredField("sharedPreferences\$delegate")
            .apply { isAccessible = true }.get(PrivacyUtil) as Lazy<SharedPreferences>
        // commit, not apply, so the clear is written before consent is read.
        consent.value.edit().clear().commit()
    }

    @Test
    fun noIdLeavesBeforeConsentAndAfterItTheDeviceIdStandsInForAMissingOaid() {
        assertFalse(PrivacyUtil.isPrivacyAgree())
        // Before consent neither the OAID nor a device id is handed out, only an empty string.
        assertEquals("", IdUtils.getOaidOrDeviceIdIfEmpty())

        PrivacyUtil.agree()
        assertTrue(PrivacyUtil.isPrivacyAgree())
        val deviceId = IdUtils.getDeviceId()
        assertTrue(deviceId.isNotEmpty())
        // The device id is made once and kept.
        assertEquals(deviceId, SettingUtils.getString("device_id", ""))
        // With no OAID stored, the device id is returned in its place.
        assertEquals(deviceId, IdUtils.getOaidOrDeviceIdIfEmpty())
    }

    @Test
    fun aStoredOaidIsUsedAndASingleFakeConsentAlsoLetsItOut() {
        SettingUtils.put("oaid", "oaid-9")
        PrivacyUtil.setSingleFakeAgree(true)
        // A single fake consent is not real consent, yet it still lets the OAID out.
        assertFalse(PrivacyUtil.isPrivacyAgree())
        assertEquals("oaid-9", IdUtils.getOaidOrDeviceIdIfEmpty())
        // Read once, then held for the process.
        SettingUtils.put("oaid", "oaid-10")
        // The property gives the same value, held from the first read despite the new store value.
        assertEquals("oaid-9", IdUtils.oaidOrDeviceIdIfEmpty)
    }
}
