package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

/**
 * Sends SetSongsRecord naming a queue, a song ID and an Action string, all passed as given.
 */
public abstract class SetSongsRecordCallback extends a {

    public SetSongsRecordCallback(c actionInvocation) {
        super(actionInvocation);
    }

    public SetSongsRecordCallback(Service service, String QueueName, String SongID, String Action) {
        this(new c(service.a("SetSongsRecord")));
        a().a("QueueName", QueueName);
        a().a("SongID", SongID);
        a().a("Action", Action);
    }
}
