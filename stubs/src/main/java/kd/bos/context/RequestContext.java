// Stand-in of the platform's request context: a trace id per call or step, and the user.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static RequestContext current = new RequestContext(1L, "tester");
    private final long userId;
    private final String userName;
    private String traceId = newTraceId();

    private RequestContext(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public static RequestContext get() {
        return current;
    }

    /** The runner's part: a new context for a user, or a new trace id for the same one. */
    public static void begin(long userId, String userName) {
        current = new RequestContext(userId, userName);
    }

    public static void newTrace() {
        current.traceId = newTraceId();
    }

    private static String newTraceId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    public String getTraceId() {
        return traceId;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
