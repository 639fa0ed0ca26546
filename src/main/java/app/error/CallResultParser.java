package app.error;

/** Key of the status maps that EnumStrings fills. */
public final class CallResultParser {
}
