package com.torrerex.storyline.biz_mainpage.teenager

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import app.teenager.verify.VerifyTeenPasswordScreen

/**
 * Asks for the teen-mode password; RESULT_OK only when it matches the saved one.
 */
class VerifyTeenPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Back finishes without a result, so the caller gets RESULT_CANCELED.
            VerifyTeenPasswordScreen(
                onBack = { finish() },
                onSuccess = {
                    setResult(RESULT_OK)
                    finish()
                }
            )
        }
    }
}
