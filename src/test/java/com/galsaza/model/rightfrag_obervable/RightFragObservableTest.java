package com.galsaza.model.rightfrag_obervable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The device list and the main screen learn of device changes as typed events with their
 * payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RightFragObservableTest {

    @Test
    public void deviceEventsReachObserversWithActionAndPayload() {
        final List<MessageMenuRightFragObject> got = new ArrayList<MessageMenuRightFragObject>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object data) {
                got.add((MessageMenuRightFragObject) data);
            }
        };
        RightFragObservable.getInstance().addObserver(observer);
        MessageDataItem volume = new MessageDataItem();
        volume.strDevUUID = "uuid-1";
        volume.obj = 30;
        try {
            RightFragObservable.getInstance().onDeviceAdded();
            RightFragObservable.getInstance().notifyDragUiVolume(volume);
        } finally {
            RightFragObservable.getInstance().deleteObserver(observer);
        }

        assertEquals(2, got.size());
        assertEquals(RightFragEvent.Action_Device_Added, got.get(0).getType().action);
        assertEquals("", got.get(0).getMessage());
        assertEquals(RightFragEvent.Action_Update_DragUI_Volume, got.get(1).getType().action);
        assertSame(volume, got.get(1).getMessage());
    }
}
