/*
 * Builds a SetSongsRecord invocation from a queue name, a song ID and an action string, all passed
 * as text. Subclasses handle the outcome.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetSongsRecordCallback extends ActionCallback {

    public SetSongsRecordCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public SetSongsRecordCallback(Service service, String QueueName, String SongID, String Action) {
        this(new ActionInvocation(service.getAction("SetSongsRecord")));
        // The three inputs are independent, and nothing here checks their values; what they may
        // hold is up to the service.
        getActionInvocation().setInput("QueueName", QueueName);
        getActionInvocation().setInput("SongID", SongID);
        getActionInvocation().setInput("Action", Action);
    }
}
