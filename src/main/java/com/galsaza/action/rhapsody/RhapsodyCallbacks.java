/*
 * Declares a generic callback for requests whose result is a list of items of type T, with a
 * separate method for errors.
 */
package com.galsaza.action.rhapsody;

import java.util.List;

/**
 * Callbacks of the Napster requests.
 */
public class RhapsodyCallbacks {

    public interface ListCallback<T> {
        void onSuccess(List<T> list);

        void onFailure(Throwable error);
    }
}
