/*
 * Sets up process-wide libraries when the app starts. attachBaseContext installs MultiDex, then
 * init runs its steps in a fixed order: crash reporting, a signature check in release builds,
 * analytics, Retrofit interceptors, an RxJava error handler and a default refresh header. The
 * companion content and the webViews list are shared state held for other code.
 */
package com.solvomex.bayareamsg

import android.content.Context
import android.util.Log
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.multidex.MultiDex
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.picker.Picker
import com.cwh.mvvm_base.BaseApplication
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.isDebug
import com.cwh.mvvm_base.utils.SignCheck
import com.solvomex.bayareamsg.interceptor.AddCookiesInterceptor
import com.solvomex.bayareamsg.interceptor.ReceivedCookiesInterceptor
import com.solvomex.bayareamsg.interceptor.TokenInterceptor
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.widget.refresh.GlobalRefreshHeaderView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.plugins.RxJavaPlugins

class BayAreaApplication:BaseApplication() {

    companion object{
        /**
         * Lives in the companion, so every caller sees one shared value; it stays null until some
         * other code assigns it.
         */
        var content:Content? = null
    }

    var webViews:ArrayList<WebView> = ArrayList()

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs this early so that classes in secondary dex files can load before any other startup
        // code uses them.
        MultiDex.install(base)
    }

    private fun initRetrofit(){
        RetrofitUtils.addInterceptor(ReceivedCookiesInterceptor())
        RetrofitUtils.addInterceptor(TokenInterceptor())
        RetrofitUtils.addInterceptor(AddCookiesInterceptor())
    }

    override fun init() {
        //bugly
        CrashReport.initCrashReport(this, buglyId,false)
        // Skipped whenever isDebug() is true, so debug builds signed with another key raise no
        // prompt.
        checkSign()
        initDataEPoint()
        initRetrofit()
        initRxJavaErrorHandler()
        initRefreshLayout()
    }

    private fun checkSign(){
        if (!isDebug()) {
            //检查签名
            if (!SignCheck(this, SIGN_STR).check()) {
                //签名不一致时提示下载正版
                AlertDialog.Builder(this).setMessage("请前往官方渠道或应用市场下载正版app").setPositiveButton("确定", null).show()
            }
        }
    }

    //数据埋点
    private fun initDataEPoint(){
        // 创建 InitConfig 对象
        val config = InitConfig(DATAPOINT_ID, DATAPOINT_VALUE);
        config.setUriConfig(0);
        // 启用可视化埋点及点击流
        config.setPicker(Picker(this, config));
        // 开启 AB 版本测试功能
        config.setAbEnable(true);
        // 自动启动
        config.setAutoStart(true);
        // Called only after every option is set, because the config is read at init; with
        // autoStart on, collection begins here.
        AppLog.init(this, config);
    }

    //初始化下拉刷新控件
    private fun initRefreshLayout(){
        // A static default, so it must be set before any SmartRefreshLayout is built; layouts
        // without their own header use GlobalRefreshHeaderView.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            GlobalRefreshHeaderView(context)
        }
    }

    //初始化RxJava全局异常捕获
    private fun initRxJavaErrorHandler(){
        // Replaces RxJava's default handler, which rethrows errors that have no subscriber left;
        // here such errors are only logged.
        RxJavaPlugins.setErrorHandler {
            Log.e("RxJava","RxJava Error is ${it.message}")
        }
    }
}
