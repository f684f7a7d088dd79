/*
 * A do-nothing click callback to which dialogs pass themselves and the clicked view.
 */
package com.ralvemex.loveplaylet.ui.widgets

import android.app.Dialog
import android.view.View

/** Click callback for the app's dialogs; override what is needed. */
open class DialogListener {
    open fun onClick(dialog: Dialog?, view: View?) {}
}
