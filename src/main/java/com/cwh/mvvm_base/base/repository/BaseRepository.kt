/*
 * An empty open base that bounds the view models' repository type.
 */
package com.cwh.mvvm_base.base.repository

open class BaseRepository
