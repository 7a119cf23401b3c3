/*
 * Broadcasts EasyLink events to registered observers through one shared Observable. Each event is
 * wrapped in a Message that holds a type and an optional payload.
 */
package com.bravevan.library.smartlinkver2.udp;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.Observable;

public class EasyLinkNotifier extends Observable {
    private EasyLinkNotifier() {}

    private static final class Holder {
        /**
         * The holder class is loaded on first use, so the instance is created lazily and only
         * once.
         */
        static EasyLinkNotifier INSTANCE = new EasyLinkNotifier();
    }
    public static EasyLinkNotifier getInstance() {
        return Holder.INSTANCE;
    }

    public void notifyDeviceOnLine(Object obj){
        // Observable skips notification unless `setChanged` was called first. Observers run on the
        // calling thread.
        setChanged();
        Message message = new Message(NotifyType.DEVICE_ON_LINE, obj);
        notifyObservers(message);
    }


    public void notifyStopEasyLink(){
        setChanged();
        Message message = new Message(NotifyType.STOP_EASY_LINK, null);
        notifyObservers(message);
    }

    /**
     * For DEVICE_ON_LINE, `data` is the parsed reply map. For STOP_EASY_LINK it is null.
     */
    public static class Message {
        NotifyType type;
        Object data;

        public Message(NotifyType type, Object data){
            this.type = type;
            this.data = data;
        }

        public NotifyType getType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }
}
