package com.cwh.mvvm_base.base.view

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.ToastUtils

/**
 * onCreate sets the content view from [getLayoutId], then calls [createLoadTipDialog], starts
 * handling the view model's toast and loading events, and calls [initDataAndView] and
 * [initViewObserver] in that order.
 */
abstract class BaseActivity<VM : BaseViewModel<*>, DB : ViewDataBinding> : AppCompatActivity() {

    protected abstract val mViewModel: VM

    /** The app's layouts are plain layouts, so this stays null. */
    protected val mBinding: DB? = null

    /** The dialog driven by isShowLoadingDialog; screens without one leave it null. */
    @set:JvmName("setMLoadingDialogProp")
    protected var mLoadingDialog: LoadingDialog? = null

    protected fun setMLoadingDialog(dialog: LoadingDialog?) {
        mLoadingDialog = dialog
    }

    protected abstract fun getLayoutId(): Int

    /** Id of the layout's view-model variable; -1 binds none. */
    protected abstract fun getMViewModelVariableId(): Int

    protected open fun initDataAndView() {}

    protected open fun initViewObserver() {}

    /** Override to set [mLoadingDialog]. */
    protected open fun createLoadTipDialog() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        changeStatusBarTextImgColor(true)
        createLoadTipDialog()
        mViewModel.mDefUIEvent.mToastEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let { ToastUtils.showToast(this, it) }
        })
        mViewModel.mDefUIEvent.mLoadingEvent.observe(this, Observer { show ->
            if (show == true) {
                if (!isFinishing) mLoadingDialog?.show()
            } else {
                mLoadingDialog?.dismiss()
            }
        })
        initDataAndView()
        initViewObserver()
    }

    override fun onDestroy() {
        mLoadingDialog?.dismiss()
        super.onDestroy()
    }

    protected fun <T : ViewModel> createViewModel(owner: ViewModelStoreOwner, clazz: Class<T>): T =
        ViewModelProvider(owner).get(clazz)

    /** true: dark status-bar icons and text; false: light ones. */
    @Suppress("DEPRECATION")
    protected fun changeStatusBarTextImgColor(isBlack: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (isBlack) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
