package standin

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import org.junit.rules.ExternalResource

/** Test rule: the app pointed at a fresh [AppServerStandIn] for each test (the README's "proxy" setting), stopped after it. */
class StandInServer : ExternalResource() {

    lateinit var server: AppServerStandIn

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        server = AppServerStandIn().start()
    }

    override fun after() = server.stop()
}
