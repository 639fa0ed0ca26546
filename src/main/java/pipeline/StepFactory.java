package pipeline;

/**
 * A two-argument step mapper: BackupParserFactory implements it by mapping nextStep through its
 * stored function.
 */
public interface StepFactory {
    Object apply3(Object step, Object nextStep);
}
