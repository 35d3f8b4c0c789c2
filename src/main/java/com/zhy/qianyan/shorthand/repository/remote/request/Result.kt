/*
 * Models an outcome as either Success carrying data or Error carrying an exception.
 */
package com.zhy.qianyan.shorthand.repository.remote.request

sealed class Result<out T : Any> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}
