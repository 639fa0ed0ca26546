package androidx.leanback.widget;

/**
 * A listener type that ChannelBridge takes on; no member of it is called through this type, so it
 * declares none.
 */
public interface g_2 {
}
