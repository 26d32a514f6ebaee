// Stand-in for UMeng's common SDK utilities.
package com.umeng.commonsdk.utils

import android.app.Application
import android.content.Context

object UMUtils {
    /** Whether this is the app's main process: the process is named after the package. */
    fun isMainProgress(context: Context?): Boolean =
        context != null && Application.getProcessName() == context.packageName
}
