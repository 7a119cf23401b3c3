/*
 * Holds a device-list reply: code, message and a list of ResultBean device entries. Every field is
 * nullable and stays null until set.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

class DeviceListCallBack {

    var code: String? = null
    var message: String? = null
    var result: List<ResultBean>? = null

    class ResultBean {
        var connect_status: String? = null
        var deviceName: String? = null
        var deviceUid: String? = null
        var enableStatus: String? = null
        var deviceGroupName: String? = null
        var deviceTypeId: String? = null
    }
}
