/*
 * Mirrors a nested JSON reply listing endpoints. Each EndpointsBean carries identity strings,
 * display categories and a CookieBean of extra details. It also holds a list of CapabilitiesBean,
 * and each of these may hold a PropertiesBean whose supported list names the supported properties.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

import com.google.gson.annotations.SerializedName

class GetPDADeviceInfoCallBack {

    var endpoints: List<EndpointsBean>? = null

    class EndpointsBean {
        var capabilities: List<CapabilitiesBean>? = null
        var cookie: CookieBean? = null
        var description: String? = null
        var displayCategories: List<String>? = null
        var endpointId: String? = null
        var endpointTypeId: String? = null
        var friendlyName: String? = null
        var manufacturerName: String? = null

        class CookieBean {
            var countryCode: String? = null
            var extraDetail1: String? = null
            var extraDetail2: String? = null
            var extraDetail3: String? = null
            var extraDetail4: String? = null
        }

        class CapabilitiesBean {

            /**
             * The JSON key is interface, a Kotlin keyword, so SerializedName maps it onto
             * interfaceX.
             */
            @SerializedName("interface")
            var interfaceX: String? = null
            var properties: PropertiesBean? = null
            /**
             * A plain Boolean that starts at false, unlike the nullable fields around it.
             */
            var supportsDeactivation: Boolean = false
            var type: String? = null
            var version: String? = null

            class PropertiesBean {
                var proactivelyReported: Boolean = false
                var retrievable: Boolean = false
                var supported: List<SupportedBean>? = null

                class SupportedBean {
                    var name: String? = null
                }
            }

        }
    }
}
