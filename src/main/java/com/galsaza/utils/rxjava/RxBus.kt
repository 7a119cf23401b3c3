/*
 * Gives the app one shared event bus. send pushes any object onto a serialized PublishRelay, and
 * events exposes that relay as a Flowable that passes on only RxBusEvent objects.
 */
package com.galsaza.utils.rxjava

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
* 全局消息监听的RxBus 事件类, 将事件统一放到此对象中
*/

class RxBus {
    companion object {
        private var instance: RxBus? = null

        /**
         * Builds the bus on the first call and returns that same object on every later call.
         */
        fun getInstance(): RxBus {
            if (instance == null)
                instance = RxBus()

            return instance as RxBus
        }

    }

    /* 存储事件的总线 */
    private val bus: Relay<Any> = PublishRelay.create<Any>().toSerialized()

    private object EventFilter : Predicate<Any> {
        override fun test(obj: Any): Boolean {
            return obj is RxBusEvent
        }
    }

    private object EventMapper : Function<Any, RxBusEvent> {
        override fun apply(obj: Any): RxBusEvent {
            return obj as RxBusEvent
        }
    }

    /**
* 发送事件
*
* @param o 事件对象
*/
    fun send(o: Any) {
        bus.accept(o)
    }


    /**
* 返回只含RxBusEvent 类型事件的事件流
*
* @return RxBusEvent 事件流
*/
    fun events(): Flowable<RxBusEvent> {
        // A subscriber sees only objects sent after it subscribes, and BUFFER queues them when it
        // is slow. EventFilter runs before EventMapper, so the cast never fails.
        return bus.toFlowable(BackpressureStrategy.BUFFER)
                .filter(EventFilter)
                .map(EventMapper)
    }
}
