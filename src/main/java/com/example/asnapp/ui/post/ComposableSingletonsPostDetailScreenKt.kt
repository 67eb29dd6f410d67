package com.example.asnapp.ui.post

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Stateless composable lambdas shared by the post detail screen.
internal object `ComposableSingletons$PostDetailScreenKt` {
  /**
   * The ARGB literal's leading FF byte makes the tint fully opaque. The same literal is repeated
   * in the red "Delete" labels, so changing the shade means editing each one.
   */
  internal val `lambda$-776296914`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Delete,
      contentDescription = "Delete",
      tint = Color(0xFFD32F2F)
    )
  }

  internal val `lambda$-2030047702`: @Composable () -> Unit = {
    Text(text = "Delete this post?")
  }

  internal val `lambda$607913353`: @Composable () -> Unit = {
    Text(text = "This cannot be undone.")
  }

  /**
   * The RowScope receiver lets this fit content slots that take a RowScope lambda, such as
   * Material3 button content. A plain () -> Unit would not fit those slots.
   */
  internal val `lambda$506103569`: @Composable RowScope.() -> Unit = {
    Text(text = "Delete", color = Color(0xFFD32F2F))
  }

  /**
   * Several labels ("Cancel", "Report", "Send", "Reply") appear more than once as separate values.
   * Editing one leaves the others unchanged.
   */
  internal val `lambda$1487058383`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val `lambda$-825275566`: @Composable RowScope.() -> Unit = {
    Text(text = "Vote")
  }

  /**
   * None of these lambdas capture state, so one shared instance is enough. Adding a captured
   * parameter would make sharing a single value incorrect.
   */
  internal val `lambda$-1154804144`: @Composable () -> Unit = {
    Text(text = "Add a comment")
  }

  internal val `lambda$925604339`: @Composable RowScope.() -> Unit = {
    Text(text = "Send")
  }

  internal val `lambda$-600933972`: @Composable RowScope.() -> Unit = {
    Text(text = "Reply")
  }

  internal val `lambda$373246928`: @Composable RowScope.() -> Unit = {
    Text(text = "Edit")
  }

  internal val `lambda$-1066240441`: @Composable RowScope.() -> Unit = {
    Text(text = "Delete", color = Color(0xFFD32F2F))
  }

  internal val `lambda$-685743443`: @Composable RowScope.() -> Unit = {
    Text(text = "Report")
  }

  internal val `lambda$-1311047833`: @Composable RowScope.() -> Unit = {
    Text(text = "Report")
  }

  internal val `lambda$194922071`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val `lambda$815500703`: @Composable RowScope.() -> Unit = {
    Text(text = "Send")
  }

  internal val `lambda$-23191702`: @Composable RowScope.() -> Unit = {
    Text(text = "Reply")
  }

  internal val `lambda$554004011`: @Composable RowScope.() -> Unit = {
    Text(text = "Report")
  }

  internal val `lambda$-1789925430`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val `lambda$-2037567225`: @Composable () -> Unit = {
    Text(text = "Submit Report")
  }

  internal val `lambda$2005817112`: @Composable () -> Unit = {
    Text(text = "Add details for review")
  }

  internal val `lambda$926208000`: @Composable RowScope.() -> Unit = {
    Text(text = "Submit")
  }

  internal val `lambda$1289674498`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }
}
