package app.mine.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.account.entity.UserInfo
import app.res.RankDrawables
import kotlinx.coroutines.CoroutineScope

// Sample user info with the three counters replaced
fun CopyUserInfo(
            sendBox: Int,
            machineEnergy: Int,
            mateEnergy: Int
        ): UserInfo =
            sampleUserInfo().copy(
                sendBox = sendBox,
                machineEnergy = machineEnergy,
                mateEnergy = mateEnergy
            )
