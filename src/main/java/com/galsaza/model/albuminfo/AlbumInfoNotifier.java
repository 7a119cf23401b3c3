/*
 * Broadcasts player and album events from one lazily created instance to java.util.Observable
 * observers. Each notify method wraps a MessageAlbumType and an optional payload in an
 * AlbumMessage and hands it to dispatch. Observable delivers the message synchronously, on the
 * calling thread, to every registered observer.
 */
package com.galsaza.model.albuminfo;

import java.util.Observable;

/**
 * 专辑信息相关事件的集中通知类
 *
 */

public class AlbumInfoNotifier extends Observable {

    private AlbumInfoNotifier() {
    }

    /**
     * The holder class is initialized on the first call, and JVM class initialization ensures the
     * instance is created only once, even with concurrent callers.
     */
    public static AlbumInfoNotifier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 向观察者发出更新专辑封面的消息
     */
    public void notifyCoverUpdate(Object context) {
        dispatch(MessageAlbumType.TYPE_UPDATE_COVER, context);
    }

    /**
     * 向观察者发出更新播放信息的消息
     */
    public void notifyAlbumInfoUpdate(Object context) {
        dispatch(MessageAlbumType.TYPE_UPDATE_ALBUMINFO, context);
    }

    /**
     * 向观察者发出更新当前音量的消息
     */
    public void notifyVolumeUpdate(Object context) {
        dispatch(MessageAlbumType.TYPE_UPDATE_VOLUME, context);
    }

    /**
     * 向观察者发出改变当前播放进度的消息
     */
    public void notifySeekTimeUpdate(Object context) {
        dispatch(MessageAlbumType.TYPE_UPDATE_SEEKTIME, context);
    }

    /**
     * 向观察者发出更新播放状态的消息
     */
    public void notifyPlayStatusUpdate(Object context) {
        dispatch(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS, context);
    }

    /**
     * 向观察者发出更新播放模式的消息
     */
    public void notifyPlayModeUpdate(Object context) {
        dispatch(MessageAlbumType.TYPE_UPDATE_PLAYMODE, context);
    }

    /**
     * 向观察者发出更新当前频道的消息
     */
    public void notifyChannelUpdate(Object context) {
        dispatch(MessageAlbumType.TYPE_UPDATE_CHANNEL, context);
    }

    /**
     * 向观察者发出更新虚化背景封面的消息
     */
    public void notifyCommonBlurBgUpdate(Object context) {
        dispatch(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG, context);
    }

    /**
     * 向观察者发出闹钟数据改变的消息
     */
    public void notifyAlarmContextChanged(Object context) {
        dispatch(MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED, context);
    }

    /**
     * 向观察者发出 TYPE_ALARM_MAIN_CHANGED 消息
     */
    public void notifyAlarmMainChanged() {
        // The payload here is null, as it is in notifySlideToDeviceList and notifyAliasUpdate, so
        // observers must not expect a context for these types.
        dispatch(MessageAlbumType.TYPE_ALARM_MAIN_CHANGED, null);
    }

    /**
     * 向观察者发出切换到设备列表的消息
     */
    public void notifySlideToDeviceList() {
        dispatch(MessageAlbumType.TYPE_SLIDE_TO_DEVICELIST, null);
    }

    private void dispatch(MessageAlbumType type, Object context) {
        // setChanged must come first: notifyObservers does nothing unless the changed flag is set,
        // and it clears the flag after notifying.
        setChanged();
        AlbumMessage msg = new AlbumMessage(type, context);
        notifyObservers(msg);
    }

    public void notifyAllUpdates(Object context) {
        this.dispatch(MessageAlbumType.TYPE_UPDATE_ALL, context);
    }

    public void notifyAliasUpdate() {
        // Runs the same steps as dispatch, written out inline, with a null payload.
        setChanged();
        AlbumMessage msg = new AlbumMessage(MessageAlbumType.TYPE_UPDATE_ALIAS, null);
        notifyObservers(msg);
    }

    /**
     * Drops a pending change when the devices are cleared; the observers stay, so open screens
     * keep getting the next device's updates.
     */
    public void clear() {
        clearChanged();
    }

    private final static class SingletonHolder {
        public final static AlbumInfoNotifier INSTANCE = new AlbumInfoNotifier();
    }
}
