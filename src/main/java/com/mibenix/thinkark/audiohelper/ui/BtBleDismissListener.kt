/*
 * Reusable dialog action that only dismisses the dialog whose action was clicked, whatever the
 * index.
 */
package com.mibenix.thinkark.audiohelper.ui

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object BtBleDismissListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
