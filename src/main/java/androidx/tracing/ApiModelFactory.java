/*
 * Static factory methods that build platform and library objects through their public
 * constructors, passing arguments through unchanged. Each method is stateless and independent of
 * the others, so calls may come in any order. Two no-argument methods have empty bodies.
 */
package androidx.tracing;

/**
 * Factory methods that construct platform API objects.
 */
public final class ApiModelFactory {

    /**
     * Creates a NotificationChannel with the given channelId, channelName, and importance.
     */
    public static android.app.NotificationChannel newNotificationChannel(
            java.lang.String channelId,
            java.lang.CharSequence channelName,
            int importance) {
        // The id, name and importance are forwarded unchecked here.
        return new android.app.NotificationChannel(channelId, channelName, importance);
    }

    public static android.adservices.measurement.DeletionRequest.Builder newDeletionRequestBuilder() {
        // Each call returns a new, unconfigured builder.
        return new android.adservices.measurement.DeletionRequest.Builder();
    }

    public static android.adservices.topics.GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new android.adservices.topics.GetTopicsRequest.Builder();
    }

    /**
     * Does nothing.
     */
    public static void noOp() {}

    /**
     * Does nothing.
     */
    public static void doNothing() {}

    public static dalvik.system.DelegateLastClassLoader newDelegateLastClassLoader(
            java.lang.String dexPath,
            java.lang.ClassLoader parent) {
        // Each call creates a separate loader over the same dexPath and parent.
        return new dalvik.system.DelegateLastClassLoader(dexPath, parent);
    }

    public static java.util.PriorityQueue newPriorityQueue(
            java.util.Comparator comparator) {
        // The queue is returned as a raw type, so element types go unchecked; a null comparator
        // makes PriorityQueue use natural ordering.
        return new java.util.PriorityQueue<>(comparator);
    }
}
