/*
 * Suspend block that stores the current day of year, from 1 to 366, under last_weekly_card_day in
 * the weekly_card_time preferences.
 */
package app.homescreen

import com.blankj.utilcode.util.SPUtils
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope

internal class WeeklyCardEffect : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SPUtils.getInstance("weekly_card_time")
            .put("last_weekly_card_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
    }
}
