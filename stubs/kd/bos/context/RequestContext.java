// Stand-in for the host platform's RequestContext (kd.bos): the current user, organisation and trace id;
// one static current context that callers may set.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext();

    private long currUserId;

    private long orgId;

    private String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context == null ? new RequestContext() : context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
