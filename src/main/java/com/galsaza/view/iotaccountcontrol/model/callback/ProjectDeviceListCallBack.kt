/*
 * Holds a response listing devices under a product project: a status code, message and request id
 * wrap a list of per-device entries. Both classes are plain data classes with no logic, so
 * equality and copying come from Kotlin itself.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

/**
 *
 * Description 产品项目下的设备model
 *
 */
data class ProjectDeviceListCallBack(
    val code: String,
    val message: String,
    val requestId: String,
    val result: List<Result>
) {
    /**
     * isAlexa, isIoT and isSkill are typed as String, so callers must compare text rather than
     * booleans.
     */
    data class Result(
        val appId: String,
        val attributeList: List<String>,
        val deviceModel: String,
        val devicePicUrl: List<String>,
        val deviceType: String,
        val isAlexa: String,
        val isIoT: String,
        val isSkill: String,
        val powerPicUrl: List<String>,
        val projectId: String,
        val projectName: String,
        val skillCode: String,
        val updatetimestamp: String,
        val waitingPicUrl: List<String>
    )
}
