/*
 * Holds fixed icon and text content as composable lambda values, so callers pass one shared
 * instance into slots instead of building a new lambda on every recomposition. Values with a
 * RowScope receiver fit row-shaped slots such as Material3 button content, while those without one
 * fit slots such as dialog titles or text field placeholders. Every label text is a literal, not a
 * string resource.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.asnapp.ui.theme.dangerColor

// Stateless composable lambdas shared by the post detail screen.
internal object PostDetailLabels {
  // The red Delete icon and labels share dangerColor.
  internal val deletePostIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Delete,
      contentDescription = "Delete",
      tint = dangerColor
    )
  }

  /**
   * This lambda has no receiver, so it can fill a dialog title slot but not a RowScope slot.
   */
  internal val deletePostTitle: @Composable () -> Unit = {
    Text(text = "Delete this post?")
  }

  internal val deletePostText: @Composable () -> Unit = {
    Text(text = "This cannot be undone.")
  }

  /**
   * Colored with dangerColor, matching deletePostIcon and deleteCommentLabel.
   */
  internal val deletePostLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Delete", color = dangerColor)
  }

  internal val deletePostCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val voteLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Vote")
  }

  /**
   * This lambda has no receiver, so it fits a text field placeholder slot.
   */
  internal val commentPlaceholder: @Composable () -> Unit = {
    Text(text = "Add a comment")
  }

  internal val sendCommentLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Send")
  }

  internal val replyToCommentLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Reply")
  }

  internal val editCommentLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Edit")
  }

  internal val deleteCommentLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Delete", color = dangerColor)
  }

  internal val reportPostLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Report")
  }

  /**
   * Has the same text as reportPostLabel and reportMessageLabel but is a separate value, so each
   * can change alone.
   */
  internal val reportCommentLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Report")
  }

  internal val commentCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val sendReplyLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Send")
  }

  internal val replyToMessageLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Reply")
  }

  internal val reportMessageLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Report")
  }

  /**
   * Like the other Cancel labels, this holds no click logic; the button that hosts it supplies the
   * action.
   */
  internal val messageReplyCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val reportTitle: @Composable () -> Unit = {
    Text(text = "Submit Report")
  }

  internal val reportDetailsPlaceholder: @Composable () -> Unit = {
    Text(text = "Add details for review")
  }

  internal val reportSubmitLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Submit")
  }

  internal val reportCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }
}
