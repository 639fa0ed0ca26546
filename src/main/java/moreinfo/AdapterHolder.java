package moreinfo;

/** Adapter state handed from ResultCallback3 to TaskRunnable2 and kept by ContentMoreInfoActivity. */
public final class AdapterHolder {
}
