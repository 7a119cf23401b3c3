/*
 * Delivers a parsed program profile reply, or an exception with an integer code.
 */
package com.zentalia.tuneIn.model.callback;

import com.zentalia.tuneIn.bean.callback.ProgramProfileCallBack;

public interface OnGetProfileListener {
    void onSuccess(ProgramProfileCallBack browseRootCallBack);

    void onError(Exception e, int code);
}
