package com.cwh.mvvm_base.base.viewmodel

import android.app.Application
import com.cwh.mvvm_base.base.repository.NoRepository

/** For screens that need no view model of their own. */
class NoViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    override fun getRepo() = NoRepository()
}
