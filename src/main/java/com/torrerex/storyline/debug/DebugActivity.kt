/*
 * Builds a single scrolling Compose screen of developer tools. It can copy a web panel address,
 * open a typed deeplink or play URL, pick the network environment and relaunch, and toggle
 * persisted debug flags. It also edits scheduling numbers, identifiers, local setting entries and
 * remote config entries. All UI state lives in remembered Compose state created inside setContent.
 * Most controls write straight to SettingUtils or RemoteConfigManager. One shared edit dialog
 * serves two modes: isJsonMode decides whether a save goes to RemoteConfigManager.applyDebugConfig
 * or to SettingUtils.put and remove.
 */
package com.torrerex.storyline.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.SettingUtils

import app.config.RemoteConfigManager
import app.device.AppHelper
import settings.DebugSettingStore

import tools.DebugComposables
import tools.HostConfig

/**
 * Open activity that hosts the debug screen; launch may start DebugPadActivity instead of this
 * class, depending on the screen shape.
 */
open class DebugActivity : WeiGuanFontScaleActivity() {

    companion object {
        /**
         * Picks the destination when the intent is built, so AppHelper.isSquareScreen is read once
         * per launch call.
         */
        fun launch(context: Context) {
            val intent = Intent(
                context, if (AppHelper.isSquareScreen) {
                    DebugPadActivity::class.java
                } else {
                    DebugActivity::class.java
                }
            )
            // Uses the caller's context as given and adds no flags, so a non-activity context
            // needs whatever the platform requires for starting activities from it.
            context.startActivity(intent)
        }
    }

    /**
     * The opt-in is required because the edit dialog further down uses BasicAlertDialog, which
     * Material3 marks experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for light status bar mode, which suits the default light content drawn behind the
        // status bar.
        BarUtils.setStatusBarLightMode(this, true)
        setContent {
            // Together with isJsonMode, editKey and inputText, this state drives the one shared
            // edit dialog; list rows set all four before the dialog opens.
            var isDialogVisible by remember { mutableStateOf(false) }
            // True for entries from editMap (remote config), false for entries from
            // DebugSettingStore; the save button branches on it.
            var isJsonMode by remember { mutableStateOf(false) }
            var editKey by remember { mutableStateOf("") }
            var inputText by remember { mutableStateOf("") }
            // Snapshot of the remote config map, taken on first composition and replaced after
            // every reset or apply, so assigning it is what makes the list redraw.
            var editMap by remember {
                mutableStateOf(RemoteConfigManager.instance.getIndexDataMap())
            }
            // playUrl and deeplink hold only the typed text; they are not persisted and start
            // empty each time the activity is created.
            var playUrl by remember { mutableStateOf("") }
            var deeplink by remember { mutableStateOf("") }
            // The whole page scrolls as one Column, so every row and both entry lists are composed
            // eagerly rather than lazily.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Web panel address, tap to copy
                val webUrl = remember { "http://${HostConfig.getHost()}:8888" }
                // The whole row is clickable; the padding after clickable puts the inner spacing
                // inside the touch area.
                Row(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth()
                        .background(Color(0xFF1565C0), RoundedCornerShape(8.dp))
                        .clickable {
                            // Writes the remembered webUrl to the primary clip, replacing whatever
                            // the clipboard held.
                            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            cm.setPrimaryClip(ClipData.newPlainText("url", webUrl))
                            // CustomToastUtil.showTop shows the confirmation; the other buttons on
                            // this screen use plain Toast.
                            CustomToastUtil.showTop(this@DebugActivity, "已复制")
                        }
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Web Panel: $webUrl",
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 13.sp
                    )
                }
                // deeplink跳转
                Spacer(Modifier.height(12.dp))
                // Holds raw text; nothing is trimmed or validated until the button below is
                // pressed.
                OutlinedTextField(
                    value = deeplink,
                    onValueChange = {
                        deeplink = it
                    },
                    modifier = Modifier
                        .fillMaxWidth(),
                    label = DebugComposables.deeplinkLabel
                )
                Spacer(Modifier.height(8.dp))
                // Empty input only shows a toast; any non-empty text is parsed with Uri.parse and
                // sent as an ACTION_VIEW intent.
                Button(
                    onClick = {
                        if (deeplink.isNotEmpty()) {
                            // The intent names no component or package, so the system resolves it
                            // against every installed handler for the URI.
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(deeplink)
                            }
                            // startActivity throws when nothing can handle the intent, for example
                            // for a scheme no app registers; runCatching turns that into a toast
                            // instead of a crash.
                            runCatching {
                                this@DebugActivity.startActivity(intent)
                            }.onFailure {
                                // Shown for any failure caught from startActivity, not only for
                                // badly formed links.
                                Toast.makeText(this@DebugActivity, "请输入正确deeplink", Toast.LENGTH_SHORT)
                                    .show()
                            }

                        } else {
                            // Only an empty string reaches this branch; whitespace-only input
                            // counts as non-empty and is tried as a link.
                            Toast.makeText(this@DebugActivity, "请输入deeplink", Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(), content = DebugComposables.openDeeplinkButton
                )
                // 测试playUrl
                OutlinedTextField(
                    value = playUrl,
                    onValueChange = {
                        playUrl = it
                    },
                    modifier = Modifier
                        .fillMaxWidth(),
                    label = DebugComposables.playUrlLabel
                )
                Spacer(Modifier.height(8.dp))
                // Starts one of two play debug activities and passes the text as the "url" extra;
                // the receiving activity decides what to do with it.
                Button(
                    onClick = {
                        if (playUrl.isNotEmpty()) {
                            // As in launch, AppHelper.isSquareScreen picks the pad variant; this
                            // call has no runCatching, because the target is an explicit class.
                            this@DebugActivity.startActivity(Intent(this@DebugActivity, if (AppHelper.isSquareScreen) {
                                PlayDebugPadActivity::class.java
                            } else {
                                PlayDebugActivity::class.java
                            }).apply {
                                // The extra key "url" must match whatever key the play activities
                                // read.
                                putExtra("url", playUrl)
                            })
                        } else {
                            // No trimming is done, so a single space counts as a URL and is passed
                            // on.
                            Toast.makeText(this@DebugActivity, "请输入播放链接", Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(), content = DebugComposables.playButton
                )
                // 切换正式和预发布
                Spacer(Modifier.height(16.dp))
                // The three environment flags are read once from RetrofitClient on first
                // composition; later changes come only from the switches below.
                val isStaging = remember {
                    mutableStateOf(RetrofitClient.isStaging())
                }
                val isCanary = remember {
                    mutableStateOf(RetrofitClient.isCanary())
                }
                // The production flag is derived as neither staging nor canary, so on entry
                // exactly one of the three switches is on when RetrofitClient reports at most one.
                val isRealEnv = remember {
                    mutableStateOf(!(RetrofitClient.isStaging() || RetrofitClient.isCanary()))
                }
                // Runs during composition, so it is re-run on every recomposition while staging or
                // canary is on; nothing here ever turns WebView debugging back off.
                if (isStaging.value || isCanary.value) {// staging和canary做webview调试
                    // Process-wide setting; it affects every WebView the app creates afterwards,
                    // not just those opened from this screen.
                    WebView.setWebContentsDebuggingEnabled(true)
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "切换到staging环境", modifier = Modifier.weight(1f))
                    // Each environment switch updates the other two flags, writes the "net"
                    // setting, and then relaunches the app, so the new value takes effect only
                    // after the restart.
                    Switch(
                        checked = isStaging.value,
                        onCheckedChange = {
                            isStaging.value = it
                            if (it) {
                                // Turning staging on clears canary and production so the three
                                // switches stay mutually exclusive in the UI until the relaunch.
                                isCanary.value = false
                                isRealEnv.value = false
                                // The string stored under "net" is the only persisted output of
                                // this switch; "staging", "canary" and "real" are the three values
                                // written on this screen.
                                SettingUtils.put("net", "staging")
                            } else {
                                // Turning staging off does not go back to canary; it always falls
                                // back to production and writes "real".
                                isCanary.value = false
                                isRealEnv.value = true
                                SettingUtils.put("net", "real")
                            }
                            AppUtils.relaunchApp(true)
                        }
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "切换到canary环境", modifier = Modifier.weight(1f))
                    // Mirrors the staging switch: on selects canary, off falls back to production,
                    // then the app relaunches.
                    Switch(
                        checked = isCanary.value,
                        onCheckedChange = {
                            isCanary.value = it
                            if (it) {
                                isStaging.value = false
                                isRealEnv.value = false
                                // Same "net" key as the staging switch, so whichever switch was
                                // used last decides the stored value.
                                SettingUtils.put("net", "canary")
                            } else {
                                isStaging.value = false
                                isRealEnv.value = true
                                SettingUtils.put("net", "real")
                            }
                            AppUtils.relaunchApp(true)
                        }
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "切换到正式环境", modifier = Modifier.weight(1f))
                    // Turning this on clears the other two and stores "real"; either path ends
                    // with "real" stored and a relaunch.
                    Switch(
                        checked = isRealEnv.value,
                        onCheckedChange = {
                            isRealEnv.value = it
                            if (it) {
                                isStaging.value = false
                                isCanary.value = false
                                SettingUtils.put("net", "real")
                            } else {
                                // After isRealEnv.value = it, this line sets it back to true, so
                                // the off path stores "real" and leaves this switch shown as on.
                                isRealEnv.value = true
                                SettingUtils.put("net", "real")
                            }
                            AppUtils.relaunchApp(true)
                        }
                    )
                }
                // 开关抓包
                val proxyOn = remember { mutableStateOf(SettingUtils.getBoolean("proxy", false)) }
                // The proxy flag is only persisted here; unlike the environment switches, no
                // relaunch is triggered, so any effect depends on when other code reads "proxy".
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "开启抓包", modifier = Modifier.weight(1f))
                    // Local state and the stored value are updated together, so the switch and
                    // SettingUtils never disagree while this screen is open.
                    Switch(
                        checked = proxyOn.value,
                        onCheckedChange = {
                            proxyOn.value = it
                            SettingUtils.put("proxy", it)
                        }
                    )
                }
                // 开启日志
                val logOn = remember { mutableStateOf(SettingUtils.getBoolean("log", false)) }
                // Same pattern as the proxy switch: it persists the boolean under "log" and
                // nothing else.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "开启日志", modifier = Modifier.weight(1f))
                    Switch(
                        checked = logOn.value,
                        onCheckedChange = {
                            logOn.value = it
                            SettingUtils.put("log", it)
                        }
                    )
                }
                // 开启Debug信息
                val isOpenDebugParams = remember { mutableStateOf(SettingUtils.getBoolean("debug_params", false)) }
                // Persists the boolean under "debug_params"; the initial state comes from the same
                // key with a default of false.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "开启数据Debug信息", modifier = Modifier.weight(1f))
                    Switch(
                        checked = isOpenDebugParams.value,
                        onCheckedChange = {
                            isOpenDebugParams.value = it
                            SettingUtils.put("debug_params", it)
                        }
                    )
                }
                // 详情页一键生成deeplink开关
                val isDeeplinkSwitch = remember { mutableStateOf(SettingUtils.getBoolean("debug_detail_deeplink_switch", false)) }
                // Persists under "debug_detail_deeplink_switch"; this screen only stores the flag.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "开启详情页一键deeplink生成", modifier = Modifier.weight(1f))
                    Switch(
                        checked = isDeeplinkSwitch.value,
                        onCheckedChange = {
                            isDeeplinkSwitch.value = it
                            SettingUtils.put("debug_detail_deeplink_switch", it)
                        }
                    )
                }
                // ragId
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clickable {
                            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // Copies the stored ragId, or an empty string when none is stored,
                            // under the clip label "参数".
                            cm.setPrimaryClip(ClipData.newPlainText("参数", SettingUtils.getString("ragId", "")))
                            CustomToastUtil.showTop(this@DebugActivity, "已复制到剪切板")
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The value is read from SettingUtils during composition rather than
                    // remembered, so it is read again on each recomposition of this content.
                    Text(text = "复制ragId ${SettingUtils.getString("ragId", "")}", modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 8.dp))
                }
                // WorkManager测试
                val repeatIntervalInput = remember { mutableStateOf(SettingUtils.getLong("WorkManager_repeatInterval", 24).toString()) }
                // The three WorkManager fields keep text, not numbers, so an empty or invalid
                // entry can be shown while the last valid value stays stored; defaults are 24, 30
                // and 0.
                val flexIntervalInput = remember { mutableStateOf(SettingUtils.getLong("WorkManager_flexTimeInterval", 30).toString()) }
                // Unlike the other two fields, this one accepts zero, so a saved initial delay of
                // 0 is valid.
                val initialDelayInput = remember { mutableStateOf(SettingUtils.getLong("WorkManager_initialDelay", 0).toString()) }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Parsed from the current text on each composition to drive isError; null
                    // covers empty text and numbers too large for a Long.
                    val repeatVal = repeatIntervalInput.value.toLongOrNull()
                    // Non-digit characters are dropped before anything is stored; the value is
                    // persisted only when it parses and is above 0. For example, typing "0" shows
                    // the error and keeps the old stored value, while "12" stores 12.
                    OutlinedTextField(
                        value = repeatIntervalInput.value,
                        onValueChange = { input ->
                            val digitsOnly = input.filter { it.isDigit() }
                            repeatIntervalInput.value = digitsOnly
                            val l = digitsOnly.toLongOrNull()
                            if (l != null && l > 0) {
                                // Only valid values are written, so the stored setting never holds
                                // 0 or an overflowing number from this field.
                                SettingUtils.put("WorkManager_repeatInterval", l)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth(),
                        label = DebugComposables.repeatIntervalLabel,
                        isError = repeatVal == null || repeatVal <= 0,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The error rule here is the same threshold as the save rule below: 15 or
                    // less, or unparseable, counts as invalid.
                    val flexVal = flexIntervalInput.value.toLongOrNull()
                    OutlinedTextField(
                        value = flexIntervalInput.value,
                        onValueChange = { input ->
                            val digitsOnly = input.filter { it.isDigit() }
                            flexIntervalInput.value = digitsOnly
                            val l = digitsOnly.toLongOrNull()
                            if (l != null && l > 15) {
                                // Stored only when above 15; for example "15" shows the error and
                                // is not saved, while "16" is saved. Digits too long for a Long
                                // parse to null and are also skipped.
                                SettingUtils.put("WorkManager_flexTimeInterval", l)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth(),
                        label = DebugComposables.flexIntervalLabel,
                        isError = flexVal == null || flexVal <= 15,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Because the input keeps only digits, the parsed value is never negative; in
                    // practice only empty or overflowing text shows the error here.
                    val delayVal = initialDelayInput.value.toLongOrNull()
                    OutlinedTextField(
                        value = initialDelayInput.value,
                        onValueChange = { input ->
                            val digitsOnly = input.filter { it.isDigit() }
                            initialDelayInput.value = digitsOnly
                            val l = digitsOnly.toLongOrNull()
                            if (l != null && l >= 0) {
                                // Any parseable value, including 0, is stored; an empty field
                                // leaves the previously stored delay unchanged.
                                SettingUtils.put("WorkManager_initialDelay", l)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth(),
                        label = DebugComposables.initialDelayLabel,
                        isError = delayVal == null || delayVal < 0,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
    // 获取oaid
                val oaid = remember {
                    // Initial text comes from IdUtils.getOaidOrDeviceIdIfEmpty, read once; editing
                    // then writes each keystroke to the "oaid" setting.
                    mutableStateOf(IdUtils.getOaidOrDeviceIdIfEmpty())
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Every change, including clearing the field, is written right away under
                    // "oaid"; there is no validation or confirm step.
                    OutlinedTextField(
                        value = oaid.value,
                        onValueChange = {
                            oaid.value = it
                            SettingUtils.put("oaid", oaid.value)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = DebugComposables.oaidLabel
                    )
                }
                // 获取deviceId
                val deviceId = remember {
                    // Starts from IdUtils.getDeviceId and, like the field above, writes each edit
                    // straight to the "device_id" setting.
                    mutableStateOf(IdUtils.getDeviceId())
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    OutlinedTextField(
                        value = deviceId.value,
                        onValueChange = {
                            deviceId.value = it
                            SettingUtils.put("device_id", deviceId.value)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = DebugComposables.deviceIdLabel
                    )
                }
                // 本地设置项，点击修改
                DebugSettingStore.getEntries().entries.forEach { entry ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A 1dp LightGray line above each entry acts as a separator between rows.
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .background(Color.LightGray)
                        )
                        // A null value is shown as "null" here, because string concatenation
                        // converts it.
                        val text = entry.key + " : " + entry.value
                        Text(
                            text = text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp)
                                .clickable {
                                    // Opens the shared dialog in local-setting mode; a null value
                                    // becomes empty text, which would remove the key if saved
                                    // unchanged.
                                    isJsonMode = false
                                    isDialogVisible = true
                                    editKey = entry.key
                                    inputText = entry.value ?: ""
                                }
                        )
                    }
                }
                // Header for the remote config section, holding a title and a reset button.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("IndexData Config", modifier = Modifier.padding(vertical = 8.dp), fontWeight = FontWeight.Bold)
                        // clearDebugConfig drops the local overrides, and editMap is re-read
                        // afterwards so the list shows the values the manager now reports.
                        Button(
                            onClick = {
                                RemoteConfigManager.instance.clearDebugConfig()
                                editMap = RemoteConfigManager.instance.getIndexDataMap()
                                Toast.makeText(this@DebugActivity, "已重置为在线配置", Toast.LENGTH_SHORT).show()
                            }, content = DebugComposables.resetButton
                        )
                    }
                }
                // 云控配置项，点击修改
                editMap.entries.forEach { entry ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(
                            Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .background(Color.LightGray)
                        )
                        // Strings, numbers and booleans are shown with toString; any other value,
                        // such as a list or nested map, is shown as JSON from GsonUtils.toJson.
                        val valueText = entry.value.let {
                            when (it) {
                                is String, is Number, is Boolean -> {
                                    it.toString()
                                }
                                else -> {
                                    GsonUtils.toJson(it)
                                }
                            }
                        }
                        val text = entry.key + " : " + valueText
                        Text(
                            text = text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp)
                                .clickable {
                                    // Opens the dialog in remote-config mode and pre-fills it with
                                    // the same text shown in the row, so objects are edited as
                                    // their JSON text.
                                    isJsonMode = true
                                    isDialogVisible = true
                                    editKey = entry.key
                                    inputText = valueText
                                }
                        )
                    }
                }
                // 编辑界面
                if (isDialogVisible) {
                    // Captured inside the dialog content so the button's toasts use the
                    // composition's context rather than the activity reference.
                    val context = LocalContext.current
                    // Dismissing by tapping outside or pressing back only hides the dialog;
                    // nothing is saved unless the button is pressed.
                    BasicAlertDialog(
                        onDismissRequest = {
                            isDialogVisible = false
                        },
                        modifier = Modifier
                            .background(Color.White, RoundedCornerShape(16.dp))
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("修改本地云控，输入空则恢复在线云控")
                            Spacer(Modifier.height(16.dp))
                            OutlinedTextField(
                                value = inputText,
                                onValueChange = {
                                    inputText = it
                                },
                                label = { Text(editKey) },
                            )
                            Spacer(Modifier.height(16.dp))
                            // Both modes close the dialog at the end, including after a caught
                            // failure in remote-config mode.
                            Button(
                                onClick = {
                                    if (isJsonMode) {
                                        try {
                                            // Empty input maps to null, which the dialog text
                                            // describes as restoring the online value for that
                                            // key.
                                            val value = if (inputText.isEmpty()) {
                                                null
                                            } else {
                                                // Only these two keys are converted to numbers: "3"
                                                // becomes Int 3, "3.5" becomes Double 3.5, and text
                                                // that parses as neither becomes null. Every other
                                                // key is stored as a String, even if it was a
                                                // number, boolean or JSON object before.
                                                if (editKey == "homeVersion" || editKey == "homeVersionExpId") {
                                                    inputText.toIntOrNull() ?: inputText.toDoubleOrNull()
                                                } else {
                                                    inputText
                                                }
                                            }
                                            // The map is copied from the current editMap and one
                                            // key is replaced, so applyDebugConfig receives every
                                            // displayed entry, not just the edited one.
                                            val map = editMap.toMutableMap()
                                            // The map's value type must accept null, because empty
                                            // input puts a null here.
                                            map[editKey] = value
                                            // Errors thrown by applyDebugConfig or by building the
                                            // map are caught below and shown as a toast with the
                                            // exception message.
                                            RemoteConfigManager.instance.applyDebugConfig(map)
                                            // Re-reads the manager's map instead of using the
                                            // local copy, so the list shows whatever
                                            // applyDebugConfig kept.
                                            editMap = RemoteConfigManager.instance.getIndexDataMap()
                                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show()
                                        } catch (e: Exception) {
                                            // The message text comes from the exception and may be
                                            // null, in which case the toast shows "null".
                                            Toast.makeText(context, "修改失败: ${e.message}", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        if (inputText.isEmpty()) {
                                            // In local mode, empty input removes the key rather
                                            // than storing an empty string.
                                            SettingUtils.remove(editKey)
                                        } else {
                                            // Stores the text as a String, whatever type the key
                                            // held before.
                                            SettingUtils.put(editKey, inputText)
                                        }
                                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show()
                                    }
                                    isDialogVisible = false
                                }, content = DebugComposables.saveButton
                            )
                        }
                    }
                }
            }
        }

    }
}
