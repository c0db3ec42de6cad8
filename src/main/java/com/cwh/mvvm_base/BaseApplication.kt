package com.cwh.mvvm_base

import android.app.Application
import com.cwh.mvvm_base.utils.ConUtils

abstract class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The global context must be there before init(): its steps use ConUtils and isDebug().
        ConUtils.setContext(this)
        // The manifest's application theme, so that dialogs built on this context are themed too.
        setTheme(applicationInfo.theme)
        init()
    }

    /** The app's own start-up steps; runs once, from onCreate. */
    abstract fun init()
}
