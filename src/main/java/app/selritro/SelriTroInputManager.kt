/*
 * Singleton that runs one short-comment input session at a time. show copies the target ids,
 * success callback and limits into shared fields, then builds a non-draggable BottomSheetDialog
 * that hosts the Compose input screen. It also starts a keyboard observer whose callback updates
 * the screen's shared states and closes the dialog when the keyboard hides with no other panel
 * open. Dismissing stops the observer and clears dialog and onSuccess. Drafts live in MMKV under
 * the key oneId_reviewId, with an extra _picture suffix for the image set; each later show call
 * overwrites the shared fields.
 */
package app.selritro

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Build
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.SettingUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mmkv.MMKV
import app.account.api.AccountApi
import app.res.Style
import selritro.ui.SelriTroInputScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * 短评输入单例管理器。
 *
 * 负责：
 * - 展示 BottomSheetDialog（包含 Compose 界面）
 * - 监听键盘显示状态与高度变化
 * - 提交评论
 * - 压缩图片并上传
 * - 保持会话状态（文本/图片）到 KV 存储以便恢复
 */
object SelriTroInputManager {

  /**
   * Main-dispatcher scope for submit and draft writes; the draft writes switch to IO for each
   * launch.
   */
  private val mainScope = MainScope()
  internal var oneId: String = ""
  /**
   * A null reviewId becomes "" in the draft keys, so every draft without a review for one oneId
   * shares the key "oneId_".
   */
  internal var reviewId: String? = null
  /**
   * Cleared by the dismiss listener, so the singleton does not keep the caller's lambda after the
   * dialog closes.
   */
  internal var onSuccess: ((appraisalId: String, score: Int, content: String, pictures: List<String>) -> Unit)? =
    null
  internal var pageSource: String? = null
  internal var maxPictures: Int = 0
  internal var extraParams: Map<String, Any?>? = null
  private var dialog: BottomSheetDialog? = null

  // 是否正在发布
  internal var publishing: Boolean = false

  // —— 数据层：API、KV 存储、仓库 ——
  internal val inputStore = SelriTroRepository()

  internal val api by lazy {
    RetrofitClient.retrofit.create(AccountApi::class.java)
  }

  /**
   * 键值存储：
   * 使用独立的 MMKV 实例 film_review_content_db 来持久化短评会话内容，
   * 键由 oneId 与 reviewId 拼接而成。
   */
  internal val keyValue: MMKV by lazy { MMKV.mmkvWithID("film_review_content_db", MMKV.SINGLE_PROCESS_MODE) }

  /**
   * 评论提交回调：在主协程作用域中启动提交流程。
   */
  val onCommentSubmit: (score: Int, text: String, photos: List<String>) -> Unit = { score, text, photos ->
    mainScope.launch(block = CommentSubmitter(text, score, photos))
  }

  fun show(
    context: Context,
    oneId: String,
    reviewId: String? = null,
    hint: String? = null,
    pageType: String? = null,
    maxPictures: Int = 0,
    isNeedFirst: Boolean = false,
    extra_params: Map<String, Any?>? = null,
    followStatus: Int = -2,
    onSuccess: (appraisalId: String, score: Int, content: String, pictures: List<String>) -> Unit
  ) {
    // Non-Activity contexts return silently, because the observer needs the Activity window and
    // lifecycle.
    if (context !is Activity) return

    this.oneId = oneId
    this.reviewId = reviewId
    this.onSuccess = onSuccess
    this.pageSource = pageType
    this.maxPictures = maxPictures
    this.extraParams = extra_params

    // framePager starts from isNeedFirst and is switched off the first time the keyboard becomes
    // visible.
    val framePager = mutableStateOf(isNeedFirst)
    val hasKeyboard = mutableStateOf(false)
    // 上次上报的软键盘高度，用于避免重复上报
    var lastKeyboardHeight = SettingUtils.getInt("soft_input_height", 0)
    // The panel height is fixed once per show: it is the last saved keyboard height, or 200dp
    // converted to px when nothing has been saved (0). Later height changes update the saved
    // value, not this one.
    val keyboardHeight = if (lastKeyboardHeight == 0) ConvertUtils.dp2px(200f) else lastKeyboardHeight

    val showTagSelection = mutableStateOf(false)
    val followed = mutableStateOf(false)

    // 键盘高度监听：记录键盘显示状态，键盘隐藏且无其他面板展开时关闭 Dialog，
    // 并记录最新键盘高度到 SP 以优化首次弹出体验。
    val keyboardObserver = KeyboardHeightObserver(context) { h: Int, visible ->
      hasKeyboard.value = visible
      if (visible) {
        // The height is persisted only while the keyboard is visible and only when it differs, so
        // repeated equal reports cause no writes.
        if (h != lastKeyboardHeight) {
          SettingUtils.put("soft_input_height", h)
          lastKeyboardHeight = h
        }
      }
      // While framePager, tag selection or followed is true, hiding the keyboard keeps the dialog
      // open; otherwise a hide closes it.
      if (!visible && !framePager.value && !showTagSelection.value && !followed.value) {
        dismissDialog()
      }
      // Clearing framePager here means the next keyboard hide can dismiss the dialog.
      if (visible && framePager.value) {
        framePager.value = false
      }
    }
    (context as LifecycleOwner).lifecycle.addObserver(keyboardObserver)
    keyboardObserver.start()

    // This replaces any earlier dialog reference without dismissing that dialog.
    dialog = BottomSheetDialog(context, Style.BottomSheetDialog)
    val composeView = ComposeView(context).apply {
      setContent {
        SelriTroInputScreen(
          //评论提交回调
          onCommentSubmit = onCommentSubmit,
          hint = hint,
          framePager,
          hasKeyboard,
          keyboardHeight,
          showTagSelection,
          followed,
          followStatus
        )
      }
    }
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
    dialog?.setContentView(composeView, ViewGroup.LayoutParams(-1, -2))
    dialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    dialog?.behavior?.isDraggable = false
    dialog?.show()

    // Set after show; it stops the observer and drops the dialog and callback references.
    dialog?.setOnDismissListener {
      keyboardObserver.stop()
      this.dialog = null
      this@SelriTroInputManager.onSuccess = null
    }
  }

  /**
   * 将文件上传到给定的预签名 URL（PUT 方式）。
   * @return 成功（HTTP 200）时返回该 URL；否则返回空串
   */
  internal fun uploadToPresignedUrl(file: File, url: String): String {
    // execute() blocks, so callers must run this off the main thread. Any response code other than
    // exactly 200 yields "", and exceptions from the call propagate.
    val client = OkHttpClient()
    val requestBody = RequestBody.create(null, file)
    return if (client.newCall(Request.Builder().url(url).put(requestBody).build()).execute().code == 200) {
      url
    } else {
      ""
    }
  }

  // ===== 草稿存储工具（按 oneId + reviewId 隔离）=====

  /**
   * 在 IO 调度器上执行文件上传。
   */
  suspend fun uploadFile(
    delayMs: Long,
    fileUrl: String
  ): String? = withContext(Dispatchers.IO, UploadFileLambda(fileUrl, delayMs))

  /**
   * 读取指定会话的草稿文本。
   * 参数 [oneId]、[reviewId] 用于构造唯一键；返回空串表示未保存。
   */
  suspend fun loadString(oneId: String = this.oneId, reviewId: String = this.reviewId ?: ""): String =
    withContext(Dispatchers.IO) {
      // Example: oneId "42" with no reviewId reads the key "42_". Both the default and the ?:
      // fallback yield "" when nothing is stored.
      keyValue.decodeString("${oneId}_${reviewId}", "") ?: ""
    }

  /**
   * 读取指定会话的草稿图片集合。
   * 返回仅保留本地存在的文件路径集合，避免 UI 显示失效图片。
   * 参数 [oneId] 与 [reviewId] 组成会话标识。
   */
  suspend fun loadPictureSet(oneId: String = this.oneId, reviewId: String = this.reviewId ?: ""): Set<String> =
    withContext(Dispatchers.IO) {
      // Example key "42__picture" for an empty reviewId. Paths whose files were deleted are
      // dropped on read, but they are not removed from storage.
      keyValue.decodeStringSet("${oneId}_${reviewId}_picture", emptySet())
        ?.filter { path -> File(path).exists() }
        ?.toSet()
        ?: emptySet()
    }

  /**
   * 保存/更新草稿文本。
   * 在 IO 协程中异步写入，避免阻塞 UI 线程。参数与读取一致。
   */
  fun saveString(oneId: String = this.oneId, reviewId: String = this.reviewId ?: "", text: String) {
    // Returns at once; the write runs later on IO, and the caller is never told when it ends.
    // Default arguments are read from the fields at call time.
    mainScope.launch(Dispatchers.IO, block = SaveStringLambda(text, oneId, reviewId))
  }

  /**
   * 保存/更新草稿图片集合。
   * 在 IO 协程中异步写入。
   */
  fun savePictures(oneId: String = this.oneId, reviewId: String = this.reviewId ?: "", picSet: Set<String>) {
    mainScope.launch(Dispatchers.IO, block = SaveSetLambda(picSet, oneId, reviewId))
  }

  /**
   * 键盘高度监听器：
   * - 推算键盘高度与显示状态，在键盘高度变化时回调（onHeightChanged）。
   * - 支持系统版本差异：API < 30 使用全局布局测量，API >= 30 使用 WindowInsets（IME）方式。
   */
  private class KeyboardHeightObserver(
    private val activity: Activity,
    private val onHeightChanged: (heightPx: Int, isShowing: Boolean) -> Unit
  ) : DefaultLifecycleObserver {
    /**
     * Starts at 0, so an initially hidden keyboard produces no first callback.
     */
    private var lastHeight: Int = 0
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onStop(owner: LifecycleOwner) {
      super.onStop(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
      super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
      super.onStart(owner)
    }

    /**
     * This is the only lifecycle override with its own effect; the others just call super.
     */
    override fun onDestroy(owner: LifecycleOwner) {
      stop()
    }

    override fun onPause(owner: LifecycleOwner) {
      super.onPause(owner)
    }

    override fun onCreate(owner: LifecycleOwner) {
      super.onCreate(owner)
    }

    fun start() {
      val decorView = activity.window.decorView
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        val r = Rect()
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
          decorView.getWindowVisibleDisplayFrame(r)
          val screenHeight = decorView.rootView.height
          // Example: root 2400px and visible frame 1500px give h = 900, which is at least 360
          // (15%), so it counts as showing. A 2300px frame gives 100, which is below 360 and
          // becomes 0.
          var h = screenHeight - r.height()
          // 低于屏幕高度 15% 视为键盘未弹出
          if (h < screenHeight * 0.15f) {
            h = 0
          }
          val isShowing = h > 0
          // Only changes are reported, so layout passes that keep the same height do not call
          // back.
          if (h != lastHeight) {
            lastHeight = h
            onHeightChanged(h, isShowing)
          }
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
      } else {
        ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
          val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
          val isShowing = insets.isVisible(WindowInsetsCompat.Type.ime())
          val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
          // The navigation bar is subtracted from the IME inset; for example, 1000 - 130 = 870px.
          // isShowing comes from IME visibility, not from the sign of h.
          val h = (imeInsets.bottom - nav.bottom)
          if (h != lastHeight) {
            lastHeight = h
            onHeightChanged(h, isShowing)
          }
          // The insets are returned unconsumed, so child views still receive them.
          insets
        }
      }
    }

    /**
     * 停止监听键盘高度变化：
     * 移除 Global Layout Listener（若已注册）以避免泄漏。
     */
    fun stop() {
      val decorView = activity.window.decorView
      layoutListener?.let {
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        layoutListener = null
      }
    }
  }

  /**
   * 关闭当前 Dialog。
   */
  fun dismissDialog() {
    // Does nothing when no dialog is showing; otherwise the dismiss listener runs the cleanup.
    dialog?.dismiss()
  }

}
