/*
 * Shows value as a short toast using the caller's context.
 */
package com.cwh.mvvm_base.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {

    fun showToast(context: Context, value: String) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
