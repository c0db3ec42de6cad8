/*
 * Bottom sheet that shows a five-column grid of gym services. It reuses a single GYMServiceAdapter
 * with the "show all" cell turned off, so its cells do not react to taps.
 */
package com.solvomex.bayareamsg.ui.find.gym.details

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMService

class ServiceBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    private var gymCategoryAdapter: GYMServiceAdapter? = null

    init {
        createDialog()
    }

    fun createDialog() {
        setCancelable(true)
        setContentView(R.layout.dialog_service_detail)
        // Clears the sheet container's default background so the layout's own background is
        // visible.
        window!!.findViewById<View>(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent)
        findViewById<ImageView>(com.touchtv.nanshan.R.id.cancel)?.click {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.orderRv)?.layoutManager = GridLayoutManager(context,5)
    }

    /**
     * An empty list is ignored, so the sheet keeps whatever it showed before. The first non-empty
     * list creates the adapter, and later lists are handed to setNewData.
     */
    fun setData(data:List<GYMService>){
        if(data.isNotEmpty()){
            if(gymCategoryAdapter == null){
                gymCategoryAdapter = GYMServiceAdapter(context,data.toMutableList(),false)
                findViewById<RecyclerView>(R.id.orderRv)!!.adapter = gymCategoryAdapter
            }else{
                gymCategoryAdapter!!.setNewData(data.toMutableList())
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
    }
}
