/*
 * Stores the back-arrow icon as one shared composable lambda, created once in the object, for any
 * slot that takes a composable () -> Unit; it draws at 28 dp with a "back" content description.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_resource.R

object ComposableSingletons {

	// White back arrow icon
	internal val backIcon: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_back),
			contentDescription = "back",
			modifier = Modifier.size(28.dp),
			tint = Color.White,
		)
	}
}
