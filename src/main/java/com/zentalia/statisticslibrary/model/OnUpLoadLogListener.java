/*
 * Outcome of a log upload: a result map, or the failure.
 */
package com.zentalia.statisticslibrary.model;

import java.util.Map;

public interface OnUpLoadLogListener {
    void onSuccess(Map<String, Object> map);

    void onFaile(Exception e);
}
