package com.torrerex.storyline.biz_account.presentation.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import components.LabeledTextField
import res.DrawableRes
import app.res.Strings

// Card with the nickname and signature fields and a tappable gender row.
@Composable
private fun EditUserInfoBar(
    nickNameState: TextFieldState,
    signState: TextFieldState,
    gender: MutableIntState,
    showSaveDialog: MutableState<Boolean>,
    showDarkTheme: Boolean
) {
    // Only used to convert dp to sp, so text sizes follow screen density rather than the system
    // font scale.
    val fontScaling = LocalDensity.current

    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .heightIn(min = 159.dp)
            .background(
                color = if (showDarkTheme) {
                    // In dark theme the card is a translucent white layer over whatever lies
                    // behind it, not a solid fill.
                    Color.White.copy(alpha = 0.1f)
                } else {
                    Color.White
                },
                shape = RoundedCornerShape(12.dp)
            )
    ) {

        // maxLength and lengthHint must be changed together, because the hint string states the
        // limit of 20.
        LabeledTextField(
            showDarkTheme = showDarkTheme,
            state = nickNameState,
            label = stringResource(Strings.text_nick_name),
            placeholder = stringResource(Strings.text_nick_name),
            maxLength = 20,
            lengthHint = Strings.text_enter_up_to_20_characters
        )

        // The hint string states the limit of 30, so keep it in step with maxLength.
        LabeledTextField(
            showDarkTheme = showDarkTheme,
            state = signState,
            label = stringResource(Strings.text_sign),
            placeholder = stringResource(Strings.text_introduce_yourself),
            maxLength = 30,
            lengthHint = Strings.text_enter_up_to_30_characters
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(53.dp)
                .padding(horizontal = 16.dp)
                .clickable(
                    onClick = {
                        showSaveDialog.value = true
                    },
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text(
                text = stringResource(Strings.text_gender),
                fontSize = fontScaling.run { 16.dp.toSp() },
                color = (if (showDarkTheme) {
                    Color.White
                } else {
                    Color.Black
                }).copy(alpha = 0.6f),
                lineHeight = fontScaling.run { 21.dp.toSp() }
            )

            Spacer(Modifier.width(12.dp))

            Text(
                modifier = Modifier.weight(1f),
                text = when (gender.intValue) {
                    1 -> {
                        stringResource(Strings.text_male)
                    }
                    2 -> {
                        stringResource(Strings.text_female)
                    }
                    3 -> {
                        stringResource(Strings.text_unwilling_to_disclose)
                    }
                    else -> {
                        stringResource(Strings.text_not_set)
                    }
                },
                fontSize = fontScaling.run { 16.dp.toSp() },
                color = if (gender.intValue == 0) {
                    (if (showDarkTheme) {
                        Color.White
                    } else {
                        Color.Black
                    }).copy(alpha = 0.3f)
                } else {
                    if (showDarkTheme) {
                        Color.White.copy(alpha = 0.9f)
                    } else {
                        Color.Black
                    }
                },
                lineHeight = fontScaling.run { 21.dp.toSp() }
            )

            Icon(
                modifier = Modifier.size(16.dp),
                painter = painterResource(DrawableRes.ic_next_minepage),
                contentDescription = "",
                tint = (if (showDarkTheme) {
                    Color.White
                } else {
                    Color.Black
                }).copy(alpha = 0.3f)
            )
        }

    }
}
