package mine.setting.compose

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/**
 * A settings question with a confirm and a dismiss button.
 */
@Composable
fun ConfirmDialog(
    title: String,
    content: String,
    confirmText: String,
    dismissText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Both a tap outside and back call onDismiss, the same as the dismiss button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(content) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(dismissText) } },
    )
}

/**
 * A settings question whose confirm button unlocks only after [countdownSeconds] have passed.
 */
@Composable
fun CountDownConfirmDialog(
    title: String,
    message: String,
    countdownSeconds: Int = 5,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // remember keeps the count across recompositions, so it counts down once per showing.
    var left by remember { mutableIntStateOf(countdownSeconds) }
    // Keyed on Unit: starts when the dialog enters composition and is cancelled when it leaves; a
    // later change to countdownSeconds is not picked up.
    LaunchedEffect(Unit) {
        while (left > 0) {
            delay(1000)
            left--
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = left == 0) {
                // For example, with 5 the label reads 确定(5s) down to 确定(1s), then 确定 once the
                // button is enabled.
                Text(if (left > 0) "确定(${left}s)" else "确定")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
