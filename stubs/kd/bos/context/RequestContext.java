/* Stand-in for the platform class kd.bos.context.RequestContext: the current request, whose user a caller records. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** Stand-in: records the current user. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
