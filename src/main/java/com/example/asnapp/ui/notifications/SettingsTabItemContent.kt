/*
 * Renders one settings row: the item label beside a Switch showing a value stored in
 * NotificationSettings. Toggling the switch writes the new value straight to NotificationSettings
 * and increments versionState. Because the counter is read during composition, the row recomposes
 * and reloads the stored value. The switch therefore shows the store, not local state.
 */
package com.example.asnapp.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.ui.theme.AsnPalette

internal class SettingsTabItemContent(
    private val items: List<NotificationToggleItem>,
    private val versionState: MutableIntState,
    private val palette: AsnPalette,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading intValue here subscribes this row to the counter, so a bump from any row also
        // recomposes this one.
        val version = versionState.intValue
        // Re-read the stored setting whenever the version counter changes.
        val enabled = remember(version) {
            NotificationSettings.get(item.key, item.fallbackEnabled)
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = item.label,
                color = palette.text,
                modifier = Modifier.weight(1f),
            )
            Switch(
                checked = enabled,
                onCheckedChange = remember(item) {
                    { checked: Boolean ->
                        NotificationSettings.set(item.key, checked)
                        // Without this bump, the remembered enabled value would stay stale and the
                        // switch would not move.
                        versionState.intValue = versionState.intValue + 1
                    }
                },
            )
        }
    }
}
