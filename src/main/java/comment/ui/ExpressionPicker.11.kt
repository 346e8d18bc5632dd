package comment.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import com.blankj.utilcode.util.ThreadUtils
import image.ImageCompressor
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Photo picking, copying and compression helpers.
object ExpressionPicker {
    @Composable
    private fun SelectPhotos(
        selectPhotos: MutableState<Boolean>,
        photoPaths: SnapshotStateList<String>,
        compressPercent: SnapshotStateMap<String, MutableState<Float>>,
        compressPhotoQuality: Int? = null,
        maxSelectNum: Int = 9,
        showKeyboardOnDismiss: Boolean = true
    ) {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        val keyboardController = LocalSoftwareKeyboardController.current
        // Slots still free, never negative: a limit of 9 with 7 photos already chosen leaves 2.
        val effectiveMaxSelect = (maxSelectNum - photoPaths.size).coerceAtLeast(0)

        // PickMultipleVisualMedia accepts only maxItems above 1, so when one or no slot is left
        // the single picker is used instead.
        val multiplePhotoPickerLauncher = if (effectiveMaxSelect > 1) {
            rememberLauncherForActivityResult(
                contract = ActivityResultContracts.PickMultipleVisualMedia(
                    maxItems = effectiveMaxSelect
                ),
                onResult = remember(effectiveMaxSelect, photoPaths, compressPercent, compressPhotoQuality, context, showKeyboardOnDismiss, keyboardController, scope, selectPhotos) {
                    { uris: List<Uri>? ->
                        if (!uris.isNullOrEmpty()) {
                            // The picker's limit is applied again here, so extra results are never
                            // copied.
                            uris.take(effectiveMaxSelect).forEachIndexed { index, uri ->
                                try {
                                    // A failing URI is skipped so the rest of the batch is still
                                    // copied.
                                    copyPhotoToCache(photoPaths, compressPercent, compressPhotoQuality, context, uri, index)
                                } catch (e: Throwable) {
                                }
                            }
                        }
                        if (showKeyboardOnDismiss) keyboardController?.show()
                        // The flag is cleared on every result, including a cancelled pick.
                        scope.launch { delay(100); selectPhotos.value = false }
                    }
                }
            )
        } else {
            val singlePhotoPickerLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.PickVisualMedia(),
                onResult = remember(photoPaths, compressPercent, compressPhotoQuality, context, showKeyboardOnDismiss, keyboardController, scope, selectPhotos) {
                    { uri: Uri? ->
                        if (uri != null) {
                            try {
                                copyPhotoToCache(photoPaths, compressPercent, compressPhotoQuality, context, uri, 0)
                            } catch (e: Throwable) {
                            }
                        }
                        if (showKeyboardOnDismiss) keyboardController?.show()
                        scope.launch { delay(100); selectPhotos.value = false }
                    }
                }
            )
            singlePhotoPickerLauncher
        }
        // Keyed on Unit, so the picker opens once each time this enters composition.
        LaunchedEffect(Unit) { multiplePhotoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    }

    fun getImageExtension(context: Context, uri: Uri): String {
        // A null or unlisted MIME type is saved as jpeg.
        return when (context.contentResolver.getType(uri)) {
            "image/png" -> "png"
            "image/gif" -> "gif"
            "image/webp" -> "webp"
            else -> "jpeg"
        }
    }

    fun copyPhotoToCache(
        photoPaths: SnapshotStateList<String>,
        compressPercent: SnapshotStateMap<String, MutableState<Float>>,
        compressPhotoQuality: Int?,
        context: Context,
        uri: Uri,
        index: Int
    ) {
        val extension = getImageExtension(context, uri)
        val isGif = extension == "gif"
        // Time plus batch index keeps names distinct when several files are written in the same
        // millisecond.
        val file = File(context.filesDir, "${System.currentTimeMillis()}_${index}_image.$extension")
        // Without a stream nothing is written or added.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return
        inputStream.use { input ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(4096)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
        }
        val path = file.absolutePath
        photoPaths.add(path)
        // GIFs are kept as they are; other images are compressed in the background
        // and their path is swapped for the compressed one when done.
        if (isGif) return
        // Progress starts at 0 before the background work begins.
        compressPercent[path] = mutableStateOf(0f)
        ThreadUtils.getCachedPool().execute {
            try {
                // Without a given quality, 1080 is passed.
                val compressedPath = ImageCompressor.compress(context, path, compressPhotoQuality ?: 1080) { progress: Float ->
                    compressPercent[path]?.value = progress
                    path
                }
                // If the path was removed from the list meanwhile, indexOf gives -1 and the
                // assignment throws; the catch then drops its progress entry.
                photoPaths[photoPaths.indexOf(path)] = compressedPath
                compressPercent.remove(path)
            } catch (e: Exception) {
                // On failure the uncompressed copy stays in photoPaths.
                compressPercent.remove(path)
            }
        }
    }
}
