/*
 * PlaybackService calls onFailure itself when no speaker is selected; otherwise it hands the
 * callback to the speaker's service.
 */
package com.galsaza.service.queue;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/** Told the queue a speaker is playing, or why it could not be read. */
public interface QueueCallback {
    void onSuccess(SourceCurrentQueueItem item);

    void onFailure(Throwable error);
}
