/*
 * Shows a screen that stays up while teenager mode is on, and the only way out of it is to enter
 * the teen password. onCreate inflates the layout and wires the exit button. The button launches
 * VerifyTeenPasswordActivity for a result. A successful result clears the stored switch, opens the
 * main screen through a view intent and closes this screen. The back key exits the whole app
 * instead of returning.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.R
import com.torrerex.storyline.biz_mainpage.teenager.VerifyTeenPasswordActivity

open class TeenModeActivity : AppCompatActivity() {
    lateinit var btnExit: Button

    /**
     * The launcher is registered while the property is initialised, during construction, because
     * registration must happen before the activity reaches STARTED.
     */
    private val verifyPasswordLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onVerifyResult(result)
    }

    /**
     * 验证密码结果
     */
    private fun onVerifyResult(result: ActivityResult) {
        // A cancelled or failed check leaves the switch on and this screen open.
        if (result.resultCode == Activity.RESULT_OK) {
            SettingUtils.put("teenager_switch", false)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("duohua://Main"))
            startActivity(intent)
            finish()
        }
    }

    /**
     * 退出青少年模式
     */
    fun onExitClicked(view: View?) {
        verifyPasswordLauncher.launch(Intent(this, VerifyTeenPasswordActivity::class.java))
    }

    private fun initExitButton() {
        // The !! throws if the layout has no btn_exit view.
        btnExit = findViewById<Button>(R.id.btn_exit)!!
        btnExit.setOnClickListener { view -> onExitClicked(view) }
    }

    override fun onBackPressed() {
        // The back key never returns to an earlier screen, so entering the password is the only
        // route out.
        AppUtils.exitApp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teen_mode)
        BarUtils.setStatusBarLightMode(this, true)
        initExitButton()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object
}

/** The square-screen entry of [TeenModeActivity]. */
class TeenModePadActivity : TeenModeActivity()
