/*
 * Holds a response whose single nested result carries account-link details, an auth URL, a numeric
 * result code and a status string.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

data class RetrieveSkillNoTokenCallBack(
    val code: String,
    val message: String,
    val result: Result
) {
    data class Result(
        val accountLink: String,
        val authUrl: String,
        val message: String,
        val resultCode: Int,
        val status: String
    )
}
