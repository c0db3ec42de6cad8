/*
 * Lists the account page's services as rows with a title and a rounded icon. Tapping a row opens
 * it according to the service type. Type 1 loads the link in the in-app web page. Type 2 hands the
 * link to WXUtils to open a WeChat mini program. Any other type ignores the tap.
 */
package com.solvomex.bayareamsg.ui.mine

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.WXService
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.WXUtils

class MineAdapter(mContext:Context, mData:List<WXService>,private val mLoadingDialog: LoadingDialog?)
    :BaseRecyclerViewAdapter<WXService>(mContext, mData){
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_service,parent,false))
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val service = mData[position]
        holder.itemView.findViewById<TextView>(R.id.mTvTitle).text = service.servername
        // A null icon URL becomes an empty string, and pay_unclick_bg is used for both the
        // placeholder and the fallback image.
        GlideUtils.loadRoundImage(mContext,service.servericon?:"",R.drawable.pay_unclick_bg,R.drawable.pay_unclick_bg,
            0,holder.itemView.findViewById<ImageView>(R.id.mIcon))
        holder.itemView.click {
            // The when has no else branch, so a tap on a row of any type other than 1 or 2 does
            // nothing.
            when(service.servertype){
                1 ->{
                    // The service name is used as the page title.
                    WebViewActivity.startWebActivity(service.link,mContext,service.servername,false,false)
                }
                2 ->{
                    //跳转微信小程序
                    Log.d("WXXXXXX",service.link)
                    WXUtils.openSmallApp(mContext, service.link,"")
                }
            }
        }
    }

    fun getDataFromUrl(url:String?,key:String?):String?{
        val uri = Uri.parse(url)
        val id = uri.getQueryParameter(key)
        return if(TextUtils.isEmpty(id))"" else id
    }
}
