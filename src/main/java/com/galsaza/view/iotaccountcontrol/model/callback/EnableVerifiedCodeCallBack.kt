/*
 * Immutable reply carrying code, message and requestId; its nested Result holds one code string.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

data class EnableVerifiedCodeCallBack(
    val code: String,
    val message: String,
    val requestId: String,
    val result: Result
) {
    data class Result(
        val code: String
    )
}
