package com.torrerex.storyline.biz_account.presentation.screen

import android.annotation.SuppressLint
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import com.torrerex.dependencies.utils.SettingUtils
import activityresult.rememberLauncherForActivityResult
import app.device.AppHelper
import components.BottomSheetHeader
import components.DialogOptionItem
import contracts.StartForResultContract
import app.res.Strings
import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("Recycle")
@Composable
fun TakePhotoAlertDialog(
    dialogState: MutableState<Boolean>,
    takePhotoPathState: MutableState<String>,
    darkMode: Boolean = SettingUtils.Setting.isHomeDarkMode()
) {

    val context = LocalContext.current
    val density = LocalDensity.current

    val backgroundColor = if (darkMode) Color(0xFF262626) else Color.White

    // Both the camera and album paths hand their media to this launcher; its result decides what
    // happens to dialogState and takePhotoPathState.
    val imageResultLauncher = rememberLauncherForActivityResult(StartForResultContract()) { result ->
        handleImageResult(context, dialogState, takePhotoPathState, result)
    }
    // Remembered so the capture target and its URI stay the same across recompositions; the
    // timestamp is taken once, on first composition, so every capture from this dialog instance
    // writes to the same file.
    val cameraImageFile = remember { File(context.filesDir, "${System.currentTimeMillis()}_image.jpeg") }
    // The authority must match the FileProvider declared for this package, otherwise getUriForFile
    // throws; the camera app writes into cameraImageFile through this URI.
    val photoUri = remember {
        FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", cameraImageFile
        )
    }

    val cameraLauncher = rememberLauncherForActivityResult(TakePicture()) { success ->
        if (success) {
            // A failed or cancelled capture leaves the file unused and the dialog open.
            handleCapturedMedia(context, imageResultLauncher, cameraImageFile)
        }
    }

    var showCameraPermissionAlert by remember { mutableStateOf(false) }

    val requestCameraPermissionLauncher = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        showCameraPermissionAlert = false
        // When permission is denied nothing is launched and the dialog stays open, so the user can
        // still pick from the album.
        if (isGranted) {
            // Permission granted, launch the camera.
            cameraLauncher.launch(photoUri)
        }
    }

    // The album picker shares imageResultLauncher and cameraImageFile with the camera path, so
    // both sources end in the same result handling.
    val mediaLauncher = rememberLauncherForActivityResult(PickVisualMedia()) { uri ->
        handlePickedMedia(context, imageResultLauncher, cameraImageFile, uri)
    }


    // The actual bottom sheet content
    BasicAlertDialog(
        onDismissRequest = { dialogState.value = false },
        modifier = Modifier.fillMaxSize().padding(all = 0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
        content = {
            Box(modifier = Modifier.fillMaxSize()) {
                // Explains the camera permission while it is being requested
                if (showCameraPermissionAlert) {
                    // Drawn first inside the full-size Box so it sits at the top while the sheet
                    // below is aligned to the bottom.
                    Box(modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp)
                        .fillMaxWidth()
                        .heightIn(min = 100.dp)
                        .background(backgroundColor, shape = RoundedCornerShape(16.dp))
                        .padding(horizontal = 16.dp)
                    ) {
                        Text(
                            text = "使用拍照权限: 拍图片上传用作头像使用",
                            modifier = Modifier.align(Alignment.Center),
                            color = if (darkMode) Color.White else Color.Black,
                            fontSize = density.run { 20.dp.toSp() },
                            textAlign = TextAlign.Center,
                            lineHeight = density.run { 30.dp.toSp() }
                        )
                    }
                }
                // The sheet is bottom-aligned and rounded only on the top corners to look like a
                // bottom sheet inside a full-screen dialog.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(backgroundColor, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                        .padding(horizontal = 16.dp)
                        .align(Alignment.BottomCenter),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BottomSheetHeader(
                        darkMode = darkMode,
                        title = stringResource(Strings.text_change_your_profile_picture)
                    ) {
                        // Closing from the header only hides the dialog; takePhotoPathState is
                        // left unchanged.
                        dialogState.value = false
                    }
                    DialogOptionItem(
                        darkMode = darkMode,
                        text = stringResource(Strings.text_photograph),
                    ) {
                        // With permission already held the camera opens directly and no
                        // explanation is shown.
                        if (AppHelper.hasCameraPermission()) {
                            cameraLauncher.launch(photoUri)
                        } else {
                            requestCameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                            // The explanation box is shown in the same click that starts the
                            // permission request and is cleared in the result callback whether or
                            // not permission was granted, so it stays visible only while the
                            // system prompt is up.
                            showCameraPermissionAlert = true
                        }
                    }

                    DialogOptionItem(
                        darkMode = darkMode,
                        text = stringResource(Strings.text_select_from_album),
                        onClick = {
                            mediaLauncher.launch(
                                input = PickVisualMediaRequest(mediaType = ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                            )
                        },
                    )

                    // Leaves fixed space below the last option.
                    Spacer(modifier = Modifier.height(43.dp))
                }
            }

        }
    )
}
