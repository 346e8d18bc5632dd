package ui

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.feedback.FeedbackViewModel
import java.io.File

/** Images one feedback may carry. */
private const val MAX_IMAGES = 3

/**
 * The feedback page: the text, up to three images picked from the gallery, and the send button;
 * the server's answer is shown as a toast and the page closes.
 */
@Composable
fun FeedbackScreen(viewModel: FeedbackViewModel, oneId: String) {
    val context = LocalContext.current
    val content = remember { mutableStateOf("") }
    // Local copies of the picked images: the view model uploads them by file path.
    val images = remember { mutableStateListOf<String>() }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        uri ?: return@rememberLauncherForActivityResult
        // Each pick is copied to its own cache file, named by the current time in milliseconds.
        val file = File(context.cacheDir, "feedback_${System.currentTimeMillis()}.jpg")
        // When the provider gives no stream, nothing is added. A path is listed only after the
        // whole copy has finished.
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
            images.add(file.path)
        }
    }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("意见反馈")
        OutlinedTextField(
            value = content.value,
            onValueChange = { content.value = it },
            placeholder = { Text("请描述你遇到的问题或建议") },
            modifier = Modifier.fillMaxWidth().height(160.dp),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            images.forEach { path ->
                AsyncImage(model = File(path), contentDescription = null, modifier = Modifier.size(72.dp))
            }
            // The add button goes away once three images are listed, so this screen never offers a
            // fourth pick.
            if (images.size < MAX_IMAGES) {
                OutlinedButton(onClick = {
                    picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }) { Text("添加图片") }
            }
        }
        // Whitespace-only text keeps the button disabled. The text goes out trimmed, together with
        // every listed image path.
        Button(
            enabled = content.value.isNotBlank(),
            onClick = {
                viewModel.feedback(oneId, content.value.trim(), images) { message ->
                    CustomToastUtil.showTop(context, message)
                    (context as? Activity)?.finish()
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("提交") }
    }
}
