package contentstate;

/**
 * A one-off message of the content-management screens, posted to the view model's messages: the
 * text to show and whether it reports a failure (true) or a completed operation (false).
 */
public final class ContentMessage {
    public final String text;
    public final boolean isError;

    public ContentMessage(String text, boolean isError) {
        this.text = text;
        this.isError = isError;
    }
}
