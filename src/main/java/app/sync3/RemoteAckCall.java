/*
 * Holds the six values of one activation acknowledgement as final fields. When an executor runs
 * it, it passes them to the entitlement client in a single call and returns that call's result
 * unchanged. Any exception the client throws leaves call() as is.
 */
package app.sync3;

import java.util.concurrent.Callable;

/**
 * Sends the acknowledgement of a stored activation job (deviceAckActivationJob) on the caller's
 * executor and returns the parsed reply.
 */
public final class RemoteAckCall implements Callable<Object> {
    public final EntitlementClient client;
    public final String jobId;
    public final String macAddress;
    public final boolean success;
    public final boolean premiumRequested;
    public final String message;

    public RemoteAckCall(EntitlementClient client, String jobId, String macAddress, boolean success,
                         boolean premiumRequested, String message) {
        this.client = client;
        this.jobId = jobId;
        this.macAddress = macAddress;
        this.success = success;
        this.premiumRequested = premiumRequested;
        this.message = message;
    }

    @Override
    public final Object call() throws Exception {
        // The client takes message before the two flags, an order unlike the constructor's, so
        // keep it when adding fields.
        return client.acknowledgeActivation(jobId, macAddress, message, success, premiumRequested);
    }
}
