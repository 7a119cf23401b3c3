/*
 * Holds a state snapshot. StateBean gives origin and playBack strings, and MetadataBean gives a
 * timestamp for each, alongside top-level timestamp and version integers that default to 0.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

class PlayBack {

    var state: StateBean? = null
    var metadata: MetadataBean? = null
    var timestamp: Int = 0
    var version: Int = 0

    class StateBean {
        var origin: String? = null
        var playBack: String? = null
    }

    class MetadataBean {

        var origin: OriginBean? = null
        var playBack: PlayBackBean? = null

        class OriginBean {

            var timestamp: Int = 0
        }

        class PlayBackBean {

            var timestamp: Int = 0
        }
    }
}
