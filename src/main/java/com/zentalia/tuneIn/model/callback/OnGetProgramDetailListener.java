/*
 * Delivers parsed program details, or an exception with an integer code.
 */
package com.zentalia.tuneIn.model.callback;

import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;

public interface OnGetProgramDetailListener {
    void onSuccess(ProgramDetailCallBack programDetailCallBack);

    void onError(Exception e, int code);
}
