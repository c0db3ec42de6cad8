/*
 * Bottom sheet with a single comment field. onSubmitClick is called with the typed text only when
 * the callback is assigned and the field is not empty; the field is then cleared and the sheet
 * closed. A text watcher hides the edit icon once there is input. It enables the submit button and
 * turns it blue only at five or more characters. show focuses the field each time the sheet opens.
 */
package com.solvomex.bayareamsg.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solvomex.bayareamsg.R

class EditSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
    lateinit var onSubmitClick: (content: String) -> Unit

    init {
        createDialog()
    }

    fun createDialog() {
        this.setCancelable(true)
        setContentView(R.layout.dialog_edit)
        findViewById<TextView>(R.id.mSubmit)!!.click {
            // If onSubmitClick is unassigned, a tap on submit does nothing and the sheet stays
            // open.
            if (::onSubmitClick.isInitialized) {
                if (!findViewById<EditText>(R.id.mEdtComment)!!.text.isNullOrEmpty()) {
                    onSubmitClick(findViewById<EditText>(R.id.mEdtComment)!!.text.toString())
                    // Clearing the field fires afterTextChanged again, so the icon reappears and
                    // submit goes back to disabled and grey before the next opening.
                    findViewById<EditText>(R.id.mEdtComment)!!.setText(null)
                    dismiss()
                }
            }

        }
        findViewById<EditText>(R.id.mEdtComment)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.editIcon)!!.visibility = if (s.isNullOrEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // "> 4" and the ">= 5" below are the same limit, so the enabled state and the
                // colour always match: "abcd" leaves submit disabled and grey, "abcde" enables it
                // and turns it blue.
                findViewById<TextView>(R.id.mSubmit)!!.isEnabled = !s.isNullOrEmpty() && s.length > 4
                if (!s.isNullOrEmpty() && s.length >= 5) {
                    findViewById<TextView>(R.id.mSubmit)!!.setTextColor(context.resources.getColor(R.color.color_3196F9))
                } else {
                    findViewById<TextView>(R.id.mSubmit)!!.setTextColor(context.resources.getColor(R.color.color_D8D8D8))
                }
            }
        })
    }

    override fun show() {
        super.show()
        findViewById<EditText>(R.id.mEdtComment)!!.requestFocus()
    }

}
