/*
 * Disposable effect result whose dispose does nothing, for effects without cleanup.
 */
package com.torrerex.storyline.biz_mainpage.main.level

import androidx.compose.runtime.DisposableEffectResult

/**
 * 空的 DisposableEffectResult 实现
 */
class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
