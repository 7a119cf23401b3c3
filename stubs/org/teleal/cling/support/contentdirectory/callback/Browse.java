/* Stand-in for Cling's Browse callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

/** The ContentDirectory Browse action: reads the reply's DIDL-Lite Result and hands it on. */
public abstract class Browse extends ActionCallback {

    /** Where a browse stands, told through updateStatus(Status). */
    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    public Browse(Service service, String objectId, BrowseFlag flag, String filter, long firstResult,
            Long maxResults, SortCriterion... orderBy) {
        super(new ActionInvocation(service.getAction("Browse")));
        StringBuilder sort = new StringBuilder();
        for (SortCriterion s : orderBy) {
            sort.append(sort.length() == 0 ? "" : ",").append(s);
        }
        invocation.setInput("ObjectID", objectId);
        invocation.setInput("BrowseFlag", flag.toString());
        invocation.setInput("Filter", filter);
        invocation.setInput("StartingIndex", firstResult);
        invocation.setInput("RequestedCount", maxResults == null ? 999 : maxResults);
        invocation.setInput("SortCriteria", sort.toString());
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    @Override
    public void success(ActionInvocation invocation) {
        ActionArgumentValue result = invocation.getOutput("Result");
        try {
            DIDLContent didl = DIDLContent.parse(result == null ? null : result.toString());
            received(invocation, didl);
            // Status here follows the parsed lists; Cling's Browse gives NO_CONTENT, with an empty
            // DIDLContent and no parse, when the reply's count is zero or Result is empty, and OK
            // after any parse.
            updateStatus(didl.getContainers().isEmpty() && didl.getItems().isEmpty() ? Status.NO_CONTENT : Status.OK);
        } catch (Exception ex) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't parse DIDL XML response: " + ex, ex));
            failure(invocation, null);
        }
    }

    public abstract void received(ActionInvocation invocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
