/*
 * Checks that MsaIdStub.MsaIdProxy.isSupported reads the boolean from the reply parcel. Each test
 * builds the proxy over a local Binder that answers every transaction with no exception and then
 * an int.
 */
package com.xiaomi.onetrack.util.oaid.aidl

import android.os.Binder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MsaIdInterfaceTest {
    /** A service that answers isSupported as generated AIDL code does: 1 for true, 0 for false. */
    private fun service(supported: Boolean) = object : Binder() {
        // The code and data are ignored, so every call gets the same reply; reply!! relies on the
        // proxy passing a reply parcel.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            reply!!.writeNoException()
            reply.writeInt(if (supported) 1 else 0)
            return true
        }
    }

    @Test
    fun isSupportedReadsTheServiceBooleanAsWritten() {
        // 1 must read back as true and 0 as false.
        assertEquals(true, MsaIdInterface.MsaIdStub.MsaIdProxy(service(true)).isSupported())
        assertEquals(false, MsaIdInterface.MsaIdStub.MsaIdProxy(service(false)).isSupported())
    }
}
