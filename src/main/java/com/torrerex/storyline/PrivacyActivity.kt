package com.torrerex.storyline

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.res.Strings
import com.torrerex.dependencies.privacy.PrivacyUtil

/**
 * First-launch consent. Agreeing records the consent and starts the splash again with the link
 * that SplashActivity handed over in the "deeplink" extra; refusing closes the app.
 */
class PrivacyActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The backdrop is black at 60% alpha, with the dialog centred on it.
            Box(Modifier.fillMaxSize().background(Color(0x99000000)), contentAlignment = Alignment.Center) {
                Column(
                    Modifier.padding(32.dp).background(Color.White, RoundedCornerShape(12.dp)).padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(Strings.text_privacy_title), color = Color.Black, fontSize = 18.sp)
                    Text(
                        stringResource(Strings.text_privacy_content),
                        color = Color.DarkGray,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(vertical = 16.dp),
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        OutlinedButton(onClick = { refuse() }, modifier = Modifier.weight(1f)) {
                            Text(stringResource(Strings.text_not_agree), color = Color.DarkGray)
                        }
                        Button(
                            onClick = { agree() },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF002B)),
                        ) {
                            Text(stringResource(R.string.privacy_agree), color = Color.White)
                        }
                    }
                }
            }
        }
    }

    fun agree() {
        // Consent is recorded before SplashActivity is started again, so the splash runs with
        // consent already given.
        PrivacyUtil.agree()
        PrivacyUtil.reportAgree()
        // Null or empty when the app was opened without a link.
        val deeplink = intent.getStringExtra("deeplink")
        startActivity(Intent(this, SplashActivity::class.java).apply {
            // Without a link, the splash is started the way a launcher starts it. With a link, it
            // is started as a VIEW of that link, so the link is handled as on a normal open.
            if (deeplink.isNullOrEmpty()) {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
            } else {
                action = Intent.ACTION_VIEW
                data = Uri.parse(deeplink)
            }
        })
        // Finishing here means going back from the splash does not return to this dialog.
        finish()
    }

    fun refuse() {
        // finishAffinity closes every activity of this task below this one too, including the
        // splash, so refusing leaves the app.
        finishAffinity()
    }
}
