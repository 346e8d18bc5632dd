/*
 * Builds a debug screen with Compose. It switches the network environment between staging, preview
 * and real, toggles packet capture, logging and debug-data flags, and copies a stored ragId. It
 * also lists two sets of config entries that can be edited in place. Every switch writes its new
 * value straight to SettingUtils under a fixed key; each switch reads its starting value only
 * once, when first composed. Tapping an entry in either list opens one shared dialog. Saving from
 * that dialog writes to SettingUtils for ConfigSource entries, or to RemoteConfig for the
 * IndexData entries.
 */
package com.torrerex.storyline

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.ComponentActivity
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils

import setup.setContentPropose

import config.ConfigSource
import config.RemoteConfig

/**
 * Holds no fields of its own. All screen state lives in remembered Compose state inside onCreate,
 * and all persistent state lives in SettingUtils and RemoteConfig.
 */
class DebugActivity : ComponentActivity() {

    companion object {
        /**
         * Opens the screen with a plain explicit intent and no extras. The screen reads everything
         * it shows from settings and config while it composes.
         */
        fun start(context: Context) {
            val intent = Intent(context, DebugActivity::class.java)
            context.startActivity(intent)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog state is declared at this outer level so that the column's lists and the
        // dialog composed after it share one set of values. isEditing chooses the store that Save
        // writes to: true means RemoteConfig, false means SettingUtils.
        setContentPropose {
            var isEditDialogShown by remember { mutableStateOf(false) }
            var isEditing by remember { mutableStateOf(false) }
            var editKey by remember { mutableStateOf("") }
            var editValue by remember { mutableStateOf("") }
            // Holds a snapshot of RemoteConfig.getConfig(). Compose does not observe plain reads
            // of RemoteConfig, so this variable is reassigned after every reset or save; the
            // reassignment is what makes the IndexData list redraw.
            var configMap by remember {
                mutableStateOf(
                    RemoteConfig.getConfig()
                )
            }


            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // The three environment flags are read from RetrofitClient once and then kept by
                // remember. Later toggles change only this state and the "net" setting. They do
                // not re-query RetrofitClient.
                var isStagingEnabled by remember {
                    mutableStateOf(RetrofitClient.isStaging())
                }
                var isPreviewEnabled by remember {
                    mutableStateOf(RetrofitClient.isPreview())
                }
                // Real starts on only when RetrofitClient reports neither staging nor preview.
                var isRealEnabled by remember {
                    mutableStateOf(!RetrofitClient.isStaging() && !RetrofitClient.isPreview())
                }

                // Runs on every recomposition while staging or preview is on. The WebView setting
                // applies to the whole app process, and this block only ever passes true.
                if (isPreviewEnabled || isStagingEnabled) {
                    android.webkit.WebView.setWebContentsDebuggingEnabled(true)
                }
                // 预发布开关
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "切换到staging环境",
                        modifier = Modifier.weight(1f)
                    )
                    // Turning staging on forces the other two off and stores "staging". Turning it
                    // off falls back to real, not to preview, and stores "real".
                    Switch(
                        checked = isStagingEnabled,
                        onCheckedChange = { enabled ->
                            isStagingEnabled = enabled
                            if (enabled) {
                                isPreviewEnabled = false
                                isRealEnabled = false
                                SettingUtils.put("net", "staging")
                            } else {
                                isPreviewEnabled = false
                                isRealEnabled = true
                                SettingUtils.put("net", "real")
                            }
                        }
                    )
                }
                // 预览开关
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "切换到preview环境",
                        modifier = Modifier.weight(1f)
                    )
                    // Mirrors the staging switch: on stores "preview" and clears the other two,
                    // while off returns to real.
                    Switch(
                        checked = isPreviewEnabled,
                        onCheckedChange = { enabled ->
                            isPreviewEnabled = enabled
                            if (enabled) {
                                isStagingEnabled = false
                                isRealEnabled = false
                                SettingUtils.put("net", "preview")
                            } else {
                                isStagingEnabled = false
                                isRealEnabled = true
                                SettingUtils.put("net", "real")
                            }
                        }
                    )
                }
                // 实际环境开关
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "切换到正式环境",
                        modifier = Modifier.weight(1f)
                    )
                    // When the real switch is tapped off, its state goes straight back to true and
                    // "real" is written again. The only way out of real is to turn on staging or
                    // preview.
                    Switch(
                        checked = isRealEnabled,
                        onCheckedChange = { enabled ->
                            isRealEnabled = enabled
                            if (enabled) {
                                isStagingEnabled = false
                                isPreviewEnabled = false
                                SettingUtils.put("net", "real")
                            } else {
                                // 正式环境不能直接关闭，需切换到其他环境
                                isRealEnabled = true
                                SettingUtils.put("net", "real")
                            }
                        }
                    )
                }

                // Defaults to false when "proxy" has never been saved. Each toggle is written to
                // SettingUtils at once, with no confirm step.
                var isProxyEnabled by remember {
                    mutableStateOf<Boolean>(SettingUtils.getBoolean("proxy", false))
                }
                // 开启抓包开关
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "开启抓包",
                        modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = isProxyEnabled, onCheckedChange = {
                            isProxyEnabled = it
                            SettingUtils.put("proxy", isProxyEnabled)
                        }
                    )
                }

                // Same pattern as the proxy switch, under the "log" key with a false default.
                var isLogEnabled by remember {
                    mutableStateOf<Boolean>(SettingUtils.getBoolean("log", false))
                }
                // 开启日志开关
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "开启日志",
                        modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = isLogEnabled, onCheckedChange = {
                            isLogEnabled = it
                            SettingUtils.put("log", isLogEnabled)
                        }
                    )
                }

                // Same pattern again, under the "debug_params" key with a false default.
                var isDebugParamsEnabled by remember {
                    mutableStateOf(SettingUtils.getBoolean("debug_params", false))
                }

                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "开启数据Debug信息",
                        modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = isDebugParamsEnabled,
                        onCheckedChange = { enabled ->
                            isDebugParamsEnabled = enabled
                            SettingUtils.put("debug_params", enabled)
                        }
                    )
                }

                // Captures the Activity as a Context so the click lambda below can fetch the
                // clipboard service and show a toast outside composable scope.
                val ctx: Context = this@DebugActivity
                // 复制 ragId
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Reads ragId at tap time and falls back to an empty string when it is
                            // unset. The copied text is therefore the current stored value, even
                            // if the label below was composed earlier.
                            val clipboard =
                                ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip: ClipData = ClipData.newPlainText(
                                "参数",
                                SettingUtils.getString("ragId", "")
                            )
                            clipboard.setPrimaryClip(clip)
                            CustomToastUtil.showBottom(ctx, "已复制到剪切板")
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows the stored ragId as read at composition time. This text is not backed
                    // by state, so it changes only when the row is composed again.
                    Text(
                        text = "复制ragId ${SettingUtils.getString("ragId", "")}",
                        modifier = Modifier
                            .weight(1f)
                            .padding(vertical = 8.dp)
                    )
                }

                // Fills the space left under the switches. It holds the ConfigSource entries
                // first, then a header with a reset button, then the RemoteConfig entries.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                ) {

                    // 显示 ConfigSource 的全部配置
                    ConfigSource.getAll().forEach { (key, value) ->
                        item {
                            Spacer(
                                modifier = Modifier
                                    .height(1.dp)
                                    .fillMaxWidth()
                                    .background(Color.LightGray)
                            )
                            val text = "$key : $value"
                            Text(
                                text = text,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp)
                                    .clickable {
                                        // Opens the dialog in settings mode. A null value is shown
                                        // as an empty field, so saving it untouched removes that
                                        // key from SettingUtils.
                                        isEditing = false
                                        isEditDialogShown = true
                                        editKey = key
                                        editValue = value ?: ""
                                    })
                        }
                    }
                    item {
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "IndexData Config",
                                modifier = Modifier.padding(vertical = 8.dp),
                                fontWeight = FontWeight.Bold
                            )

                            // Drops local overrides through RemoteConfig.reset(), then reloads
                            // configMap so the list shows the reset values before the toast
                            // appears.
                            Button(
                                onClick = {
                                    RemoteConfig.reset()
                                    configMap = RemoteConfig.getConfig()
                                    Toast.makeText(this@DebugActivity, "已重置为在线配置", Toast.LENGTH_SHORT).show()
                                }
                            ) { Text("重置") }
                        }
                    }

                    configMap.forEach { (k, v) ->
                        item {
                            Spacer(
                                modifier = Modifier
                                    .height(1.dp)
                                    .fillMaxWidth()
                                    .background(Color.LightGray)
                            )
                            // Turns each value into display text. Strings show as they are,
                            // numbers and booleans go through toString, and anything else goes
                            // through Gson. For example, 3 shows as "3" and a list of 1 and 2
                            // shows as "[1,2]". That same text later prefills the dialog.
                            val value: String = when (v) {
                                is String -> v
                                is Number -> v.toString()
                                is Boolean -> v.toString()
                                else -> GsonUtils.toJson(v)
                            }
                            Text(
                                text = "$k : $value",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp)
                                    .clickable {
                                        // Opens the dialog in RemoteConfig mode, prefilled with
                                        // the display string rather than the raw value. Saving a
                                        // map or list entry therefore stores its JSON text as a
                                        // String.
                                        isEditing = true
                                        isEditDialogShown = true
                                        editKey = k
                                        editValue = value
                                    })
                        }
                    }
                }
            }

            // Composed after the Column so it draws over the screen. LocalContext is read here
            // because the Save button's onClick lambda is not a composable scope.
            if (isEditDialogShown) {
                val context = LocalContext.current
                BasicAlertDialog(
                    onDismissRequest = { isEditDialogShown = false },
                    modifier = Modifier.background(Color.White, RoundedCornerShape(16.dp))
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(text = "修改本地云控，输入空则恢复在线云控")
                        Spacer(modifier = Modifier.height(16.dp))
                        OutlinedTextField(
                            value = editValue,
                            onValueChange = { editValue = it },
                            label = { Text(editKey) }
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // Whichever branch runs, the dialog closes at the end of the click
                        // handler, even after a failed RemoteConfig save.
                        Button(onClick = {
                            if (isEditing) {
                                try {
                                    // Empty input becomes null for the key. The dialog's text
                                    // describes this as restoring the online value.
                                    val editAnyValue = if (editValue.isEmpty()) {
                                        null
                                    } else {
                                        // Only "homeVersion" and "homeVersionExpId" are parsed as
                                        // numbers, trying Int first and then Double. For example,
                                        // "12" gives 12, "1.5" gives 1.5, and "abc" gives null,
                                        // which is stored like an empty input. Every other key
                                        // keeps the typed text, so "true" stays the string "true".
                                        when (editKey) {
                                            "homeVersion", "homeVersionExpId" -> {
                                                editValue.toIntOrNull()
                                                    ?: editValue.toDoubleOrNull()
                                            }

                                            else -> editValue
                                        }
                                    }
                                    // Copies the current snapshot and replaces only the edited
                                    // key. The whole map then goes to setConfig, and configMap is
                                    // reloaded so the list reflects what RemoteConfig now returns.
                                    val mutableConfig = configMap.toMutableMap()
                                    mutableConfig[editKey] = editAnyValue
                                    RemoteConfig.setConfig(mutableConfig)
                                    configMap = RemoteConfig.getConfig()
                                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
                                        .show()
                                } catch (e: Exception) {
                                    // Any exception from parsing or from setConfig ends up here.
                                    // Its message is shown in the toast, and configMap is left as
                                    // it was.
                                    Toast.makeText(context, "修改失败: ${e.message}", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            } else {
                                // In settings mode, empty input removes the key so readers fall
                                // back to their own defaults, such as the false and empty-string
                                // defaults used above. Any other input is stored as a String.
                                if (editValue.isEmpty()) {
                                    SettingUtils.remove(editKey)
                                } else {
                                    SettingUtils.put(editKey, editValue)
                                }
                                Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show()

                            }
                            isEditDialogShown = false
                        }) { Text("保存") }
                    }
                }
            }
        }
    }
}
