// A static field of ConnectionBlock that nothing reads; set apart as it is, out of the build. Nothing in src/main/java
// uses ConnectionBlock.sharedHelper, and its type AsyncJob exists nowhere in the tree (app.recording or elsewhere).
package app.recording;

public final class ConnectionBlockUnbuiltKinds {
    public static final AsyncJob sharedHelper = new AsyncJob();
}
