/* Stand-in for Cling's Browse callback, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.a;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

/** The ContentDirectory Browse action: reads the reply's DIDL-Lite Result and hands it on. */
public abstract class Browse extends a {

    /** Where a browse stands, told through a(Status). */
    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    public Browse(Service service, String objectId, BrowseFlag flag, String filter, long firstResult,
            Long maxResults, SortCriterion... orderBy) {
        super(new c(service.a("Browse")));
        StringBuilder sort = new StringBuilder();
        for (SortCriterion s : orderBy) {
            sort.append(sort.length() == 0 ? "" : ",").append(s);
        }
        invocation.a("ObjectID", objectId);
        invocation.a("BrowseFlag", flag.toString());
        invocation.a("Filter", filter);
        invocation.a("StartingIndex", firstResult);
        invocation.a("RequestedCount", maxResults == null ? 999 : maxResults);
        invocation.a("SortCriteria", sort.toString());
    }

    @Override
    public void run() {
        a(Status.LOADING);
        super.run();
    }

    @Override
    public void a(c invocation) {
        ActionArgumentValue result = invocation.b("Result");
        try {
            DIDLContent didl = DIDLContent.parse(result == null ? null : result.toString());
            a(invocation, didl);
            a(didl.a().isEmpty() && didl.b().isEmpty() ? Status.NO_CONTENT : Status.OK);
        } catch (Exception ex) {
            invocation.a(new ActionException(ErrorCode.ACTION_FAILED, "Can't parse DIDL XML response: " + ex, ex));
            b(invocation, null);
        }
    }

    public abstract void a(c invocation, DIDLContent didl);

    public abstract void a(Status status);
}
