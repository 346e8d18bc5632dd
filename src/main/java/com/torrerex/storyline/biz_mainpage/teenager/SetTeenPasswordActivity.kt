package com.torrerex.storyline.biz_mainpage.teenager

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import app.teenager.verify.SetTeenPasswordHint
import app.teenager.verify.SetTeenPasswordScreen

/**
 * Turns teen mode on: the intro page, then the password entered twice; RESULT_OK once it is saved.
 */
open class SetTeenPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Saved across recreation, so a rotation keeps the current step.
            var showHint by rememberSaveable { mutableStateOf(true) }
            if (showHint) {
                SetTeenPasswordHint(onBack = { finish() }, onClick = { showHint = false })
            } else {
                // Back returns to the intro. setResult comes before finish; any other exit leaves
                // the default RESULT_CANCELED.
                SetTeenPasswordScreen(
                    onBack = { showHint = true },
                    onSuccess = {
                        setResult(RESULT_OK)
                        finish()
                    }
                )
            }
        }
    }
}

/** The square-screen entry of [SetTeenPasswordActivity]. */
class SetTeenPasswordPadActivity : SetTeenPasswordActivity()
