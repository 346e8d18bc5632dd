package com.torrerex.storyline.biz_mainpage.mine.barcode

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext

/**
 * The settings screen's QR-code entry: scanning a promote code opens BarcodeScanActivity; closing
 * sets [showDialog] back to false.
 */
@Composable
fun QRCodeAlertDialog(showDialog: MutableState<Boolean>) {
    val context = LocalContext.current
    // Every way out, the scan button included, sets showDialog to false; the flag is cleared
    // before the scanner starts.
    AlertDialog(
        onDismissRequest = { showDialog.value = false },
        title = { Text("二维码") },
        text = { Text("扫描推广码") },
        confirmButton = {
            TextButton(onClick = {
                showDialog.value = false
                BarcodeScanActivity.start(context)
            }) { Text("扫一扫") }
        },
        dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("取消") } },
    )
}
