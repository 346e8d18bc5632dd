/*
 * Has the shape of a Flow catch action for publishing: it dismisses the given dialog, resets
 * SelriTroInputManager.publishing so another publish can start, and toasts the error message or a
 * fallback text.
 */
package app.selritro

import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.flow.FlowCollector

/** 发布失败统一处理 */
class PublishErrorHandler<T>(
  private val dialog: AlertDialog
) : suspend (FlowCollector<T>, Throwable) -> Unit {
  override suspend fun invoke(collector: FlowCollector<T>, e: Throwable) {
    dialog.dismiss()
    SelriTroInputManager.publishing = false
    val msg = e.message ?: "发布失败"
    CustomToastUtil.showTop(Utils.getApp(), msg)
  }
}
