package com.cwh.mvvm_base.base.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.ToastUtils

/**
 * onCreateView inflates [getLayoutId] into [mView]; onViewCreated calls [createTipDialog], starts
 * handling the view model's toast and loading events, and calls [initDataAndView] and
 * [initViewObserver] in that order.
 */
abstract class BaseFragment<VM : BaseViewModel<*>, DB : ViewDataBinding> : Fragment() {

    protected abstract val mViewModel: VM

    /** The app's layouts are plain layouts, so this stays null. */
    protected val mBinding: DB? = null

    protected lateinit var mActivity: FragmentActivity

    /** The inflated root view. */
    protected lateinit var mView: View

    /** The dialog driven by isShowLoadingDialog; fragments without one leave it null. */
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
    protected open fun createTipDialog() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(getLayoutId(), container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createTipDialog()
        mViewModel.mDefUIEvent.mToastEvent.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { ToastUtils.showToast(mActivity, it) }
        })
        mViewModel.mDefUIEvent.mLoadingEvent.observe(viewLifecycleOwner, Observer { show ->
            if (show == true) {
                if (!mActivity.isFinishing) mLoadingDialog?.show()
            } else {
                mLoadingDialog?.dismiss()
            }
        })
        initDataAndView()
        initViewObserver()
    }

    override fun onDestroyView() {
        mLoadingDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The page counts live in the fragment, so after a turn its view model starts afresh too:
        // no earlier or late answer is taken for the new view's pages.
        if (activity?.isChangingConfigurations == true) viewModelStore.clear()
        super.onDestroy()
    }
}
