package comment.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity

object ExpressionPicker {

    @Composable
    private fun ExpressionPopupMenu(
        entity: ExpressionEntity,
        closeScale: () -> Unit,
        deleteEntity: () -> Unit,
    ) {
        // This full-screen layer with no ripple takes taps outside the menu and closes it.
        Box(Modifier
            .fillMaxSize()
            .clickable(interactionSource = null, indication = null) { closeScale() })
        // This lifts the popup by its own height: 100 dp image + 0.7 dp divider + 37 dp delete row
        // + 7 dp triangle ≈ 145 dp. The arrow then sits on top of the parent's top edge.
        val offsetY = with(LocalDensity.current) { (-145).dp.roundToPx() }
        var isDeleting by remember { mutableStateOf(false) }
        val selectedColor = Color(0xFFFA382E)
        // The dark-mode flag is read once per composition, and every surface, divider and text
        // colour in this menu follows it.
        val isDark = RemoteConfigManager.instance.isHomeDarkMode
        // A focusable popup routes back presses and outside touches to onDismissRequest, so
        // closeScale also runs on those.
        Popup(
            alignment = Alignment.TopCenter,
            offset = IntOffset(0, offsetY),
            onDismissRequest = closeScale,
            properties = PopupProperties(focusable = true)
        ) {
            Column(Modifier.width(96.dp)) {
                // The shadow uses the same 10 dp shape as the background and clips to it, so the
                // image and red row stay inside the rounded corners.
                Column(
                    Modifier
                        .shadow(
                            8.dp, shape = RoundedCornerShape(10.dp), clip = true
                        )
                        .background(
                            colorResource(if (isDark) Color2.color_0xFF3B3B3B else Color2.color_0xFFFFFFFF),
                            RoundedCornerShape(10.dp)
                        )
                ) {
                    // 上半部分的 emoji 图片
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(100.dp)
                            .padding(4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        AsyncImage(
                            model = entity.emojiUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Inside,
                        )
                    }
                    // 分割线
                    Spacer(
                        Modifier
                            .fillMaxWidth()
                            .height(0.7.dp)
                            .background(
                                colorResource(if (isDark) Color2.color_0x0FFFFFFF else Color2.color_0x0F000000),
                            )
                    )
                    // 下半部分的删除入口
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(37.dp)
                            .background(
                                if (isDeleting) selectedColor else colorResource(
                                    if (isDark) Color2.color_0xFF3B3B3B else Color2.color_0xFFFFFFFF
                                ),
                                RoundedCornerShape(bottomEnd = 10.dp, bottomStart = 10.dp)
                            )
                            .clickable(interactionSource = null, indication = null) {
                                // Deleting takes two taps. The first tap only arms the row and
                                // turns it red, and the second calls deleteEntity. The armed state
                                // lives only while this popup stays in composition.
                                if (isDeleting) {
                                    deleteEntity()
                                } else {
                                    isDeleting = true
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "删除表情",
                            color = if (isDeleting) Color.White
                            else if (!isDark) colorResource(Color2.color_0xFF000000) else Color.White,
                            fontSize = 16.sp
                        )
                    }
                }
                // The triangle is tinted like the delete row right above it, including red while
                // armed, so the arrow looks joined to the card.
                Icon(
                    painter = painterResource(DrawableRes2.ic_expression_triangle),
                    contentDescription = "",
                    modifier = Modifier
                        .size(14.dp, 7.dp)
                        .align(Alignment.CenterHorizontally),
                    tint = if (isDeleting) selectedColor
                    else colorResource(if (isDark) Color2.color_0xFF3B3B3B else Color2.color_0xFFFFFFFF)
                )
            }
        }
    }


}
