package com.cwh.mvvm_base.base.repository

/** For view models that need no repository. */
class NoRepository : BaseRepository()
