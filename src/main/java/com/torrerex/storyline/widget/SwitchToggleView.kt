/*
 * A toggle switch built on ConstraintLayout with one image view that sits at the start edge when
 * unselected and at the end edge when selected. Clicks flip isSelected. Every setSelected call
 * goes through updateAppearance, which picks the background, rebuilds the icon's horizontal
 * constraint and applies or clears the tint, and then fires onSelectionChanged. Construction must
 * run initViews before loadAttributes, because the setters that read XML attributes already touch
 * toggleIcon.
 */
package com.torrerex.storyline.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.common.res.DimensionIds
import app.res.DrawableRes2
import app.res.Styleable

class SwitchToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // ✅ 添加背景的GETTER/SETTER
    var selectedBackground: Drawable? = null
        set(value) {
            // This refreshes only while the view is selected; an unselected view picks up the new
            // drawable the next time it becomes selected.
            field = value
            if (isSelected) updateAppearance()
        }

    var unselectedBackground: Drawable? = null
        set(value) {
            field = value
            if (!isSelected) updateAppearance()
        }

    private lateinit var toggleIcon: AppCompatImageView
    private var iconDrawable: Drawable? = null
    /**
     * loadAttributes fills both tints with 0 when the attribute is absent, and updateAppearance
     * treats both null and 0 as no tint.
     */
    private var selectedTint: Int? = null
    private var unselectedTint: Int? = null

    // ✅ 添加边距的GETTER/SETTER
    var marginSize: Int = resources.getDimensionPixelSize(DimensionIds.dp_4)
        set(value) {
            // Reapplies the constraints so the new margin moves the icon on whichever side it
            // currently sits.
            field = value
            updateConstraints()
        }

    init {
        // 初始化组件
        initViews()

        // 加载属性
        loadAttributes(attrs, defStyleAttr)
    }

    private fun initViews() {
        // 设置根布局背景
        setBackgroundResource(DrawableRes2.bg_rounded_corner_23_play_setting_unclear)
        // 创建并配置开关图标
        toggleIcon = AppCompatImageView(context).apply {
            id = View.generateViewId()
            contentDescription = "toggle_icon"
            addView(this)
        }

        // 应用基础约束
        ConstraintSet().apply {
            clone(this@SwitchToggleView)
            // ✅ 使用自定义间距
            connect(
                toggleIcon.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                marginSize
            )
            // Top and bottom links to the parent center the icon vertically, and updateConstraints
            // never clears them, so they stay in place across toggles.
            connect(toggleIcon.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(toggleIcon.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(this@SwitchToggleView)
        }

        // 设置点击监听
        setOnClickListener {
            // Assigning isSelected calls the overridden setSelected, so a click also refreshes the
            // appearance and fires the callback.
            isSelected = !isSelected
        }
    }

    // 选中状态变化回调
    var onSelectionChanged: ((Boolean) -> Unit)? = null

    /**
     * The background and isSelected assignments here run their own setters, so updateAppearance
     * may run several times before the final explicit call.
     */
    private fun loadAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        context.obtainStyledAttributes(attrs, Styleable.SwitchToggleView, defStyleAttr, 0).apply {
            // 加载背景
            selectedBackground = getDrawable(Styleable.SwitchToggleView_selectedBackground)
            unselectedBackground = getDrawable(Styleable.SwitchToggleView_unselectedBackground)

            // 加载图标
            iconDrawable = getDrawable(Styleable.SwitchToggleView_toggleIcon)
                ?: ContextCompat.getDrawable(context, DrawableRes2.play_setting_clear_btn)

            // 加载着色
            selectedTint = getColor(Styleable.SwitchToggleView_selectedTint, 0)
            // getColor falls back to 0, so an omitted tint attribute ends up clearing the color
            // filter.
            unselectedTint = getColor(Styleable.SwitchToggleView_unselectedTint, 0)

            // 设置初始状态
            isSelected = getBoolean(Styleable.SwitchToggleView_selected, false)

            // 加载间距
            marginSize = getDimensionPixelSize(
                Styleable.SwitchToggleView_marginSize,
                marginSize
            )

            // 应用到图标
            toggleIcon.setImageDrawable(iconDrawable)

            // 更新外观
            updateAppearance()
            recycle()
        }
    }

    fun setSelectedAnimated(selected: Boolean, animated: Boolean = true) {
        isSelected = selected
    }

    // 更新外观
    private fun updateAppearance() {
        // 更新背景
        if (isSelected) {
            if (selectedBackground != null) {
                background = selectedBackground
            }else{
                // Without a custom drawable, the selected state uses this resource whatever
                // darkMode is; only the unselected fallback has a dark variant.
                setBackgroundResource(DrawableRes2.bg_rounded_corner_23_play_setting_clear)
            }
        } else {
            if (unselectedBackground != null) {
                background = unselectedBackground
            }else{
                if (darkMode){
                    setBackgroundResource(DrawableRes2.bg_rounded_corner_23_play_setting_unclear_dark)
                }else {
                    setBackgroundResource(DrawableRes2.bg_rounded_corner_23_play_setting_unclear)
                }
            }
        }

        // ✅ 统一更新约束
        updateConstraints()

        // 更新着色
        val tintColor = if (isSelected) selectedTint else unselectedTint
        // Example: a missing selectedTint (0) clears the filter while selected, and a nonzero
        // unselectedTint still tints the icon while unselected.
        if (tintColor != null && tintColor != 0) {
            toggleIcon.setColorFilter(tintColor)
        } else {
            toggleIcon.clearColorFilter()
        }
    }

    // ✅ 抽取约束更新逻辑
    private fun updateConstraints() {
        ConstraintSet().apply {
            clone(this@SwitchToggleView)
            // Both horizontal anchors are cleared before one is reconnected, because leaving the
            // old one would pin the icon to both edges and center it.
            clear(toggleIcon.id, ConstraintSet.START)
            clear(toggleIcon.id, ConstraintSet.END)

            if (isSelected) {
                // 选中状态：靠右
                connect(
                    toggleIcon.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    marginSize
                )
            } else {
                // 未选中状态：靠左
                connect(
                    toggleIcon.id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    marginSize
                )
            }

            applyTo(this@SwitchToggleView)
        }
    }

    // ✅ 监听 setSelected 调用
    override fun setSelected(selected: Boolean) {
        // This runs on every call, even when the state does not change, so onSelectionChanged can
        // fire with the same value twice in a row.
        super.setSelected(selected)
        updateAppearance()
        onSelectionChanged?.invoke(selected)
    }

    var darkMode = false
        set(value) {
            // The equality check skips a redundant refresh; darkMode affects only the unselected
            // fallback background.
            if (field == value) return
            field = value
            updateAppearance()
        }

    // ✅ 添加图标的GETTER/SETTER
    var icon: Drawable?
        get() = iconDrawable
        set(value) {
            iconDrawable = value
            toggleIcon.setImageDrawable(value)
        }
}
