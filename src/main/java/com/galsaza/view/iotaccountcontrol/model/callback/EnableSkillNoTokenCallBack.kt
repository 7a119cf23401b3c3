/*
 * Immutable reply holding code and message, plus a nested Result with accountLink, message, a
 * numeric resultCode and status.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

data class EnableSkillNoTokenCallBack(
    val code: String,
    val message: String,
    val result: Result
) {
    data class Result(
        val accountLink: String,
        val message: String,
        val resultCode: Int,
        val status: String
    )
}
