package support;

/**
 * Number of programmes stored for one EPG source.
 */
public final class SourceProgramCount {
    public Long sourceId;
    public int programCount;
}
