package com.example.asnapp.ui.post

import androidx.compose.runtime.MutableIntState

/** Bumps the detail screen's reload key, so its loading effect runs again. */
internal fun reload(reloadKey: MutableIntState) {
    // Any change of the value restarts effects keyed on it.
    reloadKey.intValue++
}
