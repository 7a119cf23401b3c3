/*
 * Pairs an RxBusEventType with an optional payload; this is the only kind of object RxBus.events
 * delivers.
 */
package com.galsaza.utils.rxjava

class RxBusEvent(//事件类型
        val eventType: RxBusEventType,//值
        val eventObject: Any?) {

    override fun toString(): String {
        return "RxBusEvent{" +
                "eventType=" + eventType +
                ", eventObject=" + eventObject +
                '}'
    }
}
