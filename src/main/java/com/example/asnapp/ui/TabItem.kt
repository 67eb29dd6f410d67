/*
 * Holds the id, label and icon for one tab.
 */
package com.example.asnapp.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class TabItem(val id: String, val label: String, val icon: ImageVector)
