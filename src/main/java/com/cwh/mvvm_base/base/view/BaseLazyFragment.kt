package com.cwh.mvvm_base.base.view

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel

/**
 * Tells when the fragment becomes visible to the user: resumed, its user-visible hint set and not
 * hidden. Both callbacks come after initDataAndView and initViewObserver.
 */
abstract class BaseLazyFragment<VM : BaseViewModel<*>, DB : ViewDataBinding> : BaseFragment<VM, DB>() {

    private var viewReady = false
    private var visibleNow = false
    private var firstVisible = true

    /** Once, the first time the fragment is visible. */
    protected open fun onFragmentFirstVisible() {}

    /** Every time the fragment becomes visible, the first time after [onFragmentFirstVisible]. */
    protected open fun onFragmentVisibleToUser() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewReady = true
    }

    override fun onResume() {
        super.onResume()
        dispatchVisible()
    }

    override fun onPause() {
        super.onPause()
        visibleNow = false
    }

    override fun onDestroyView() {
        viewReady = false
        visibleNow = false
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        dispatchVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchVisible()
    }

    @Suppress("DEPRECATION")
    private fun dispatchVisible() {
        val visible = viewReady && isResumed && userVisibleHint && !isHidden
        if (visible == visibleNow) return
        visibleNow = visible
        if (!visible) return
        if (firstVisible) {
            firstVisible = false
            onFragmentFirstVisible()
        }
        onFragmentVisibleToUser()
    }
}
