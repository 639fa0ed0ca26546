/*
 * Single-argument function whose index picks what it extracts from its input. It can return
 * recording folder subtitles or titles, a group label, a string unchanged or lower-cased, Unit for
 * a Void input, an error code parsed from a Throwable's message, or a Throwable's cause. Most
 * branches call getClass() on the input only to throw NullPointerException early on null.
 */
package app.epg3;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import trakt.OAuthUtils;

public final class FieldExtractor implements Function1 {
    /**
     * Values 0 to 10 select a case; any other value returns the Throwable's cause.
     */
    public final int index;

    public FieldExtractor(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.index) {
            case 0:
                RecordingFolderBrowserEntry recordingFolderEntry = (RecordingFolderBrowserEntry)object;
                recordingFolderEntry.getClass();
                return recordingFolderEntry.getSubtitle();
            case 1:
                RecordingFolderChoice recordingFolderChoice = (RecordingFolderChoice)object;
                recordingFolderChoice.getClass();
                return recordingFolderChoice.title;
            case 2:
                RecordingFolderChoice recordingFolderChoice2 = (RecordingFolderChoice)object;
                recordingFolderChoice2.getClass();
                return recordingFolderChoice2.subtitle;
            case 3:
                return ((GroupChoice)object).getLabel();
            case 4:
                String text = (String)object;
                text.getClass();
                // Locale.ROOT keeps lowercasing independent of the device language, so the same
                // text maps to the same result on every device.
                return text.toLowerCase(Locale.ROOT);
            case 5:
                String text2 = (String)object;
                text2.getClass();
                return text2;
            case 6:
                String text3 = (String)object;
                text3.getClass();
                return text3;
            case 7:
                String text4 = (String)object;
                text4.getClass();
                return text4;
            case 8:
                // The Void input can only be null and is ignored; Unit is returned so callers get
                // a non-null value.
                Void r1 = (Void)object;
                return Unit.INSTANCE;
            case 9:
                Throwable error = (Throwable)object;
                error.getClass();
                // getMessage() may be null; it is passed to findErrorCode without a check.
                return OAuthUtils.findErrorCode(error.getMessage());
            case 10:
                Throwable error2 = (Throwable)object;
                error2.getClass();
                return OAuthUtils.findErrorCode(error2.getMessage());
            default:
                Throwable error3 = (Throwable)object;
                error3.getClass();
                // getCause() returns null when the Throwable has no cause.
                return error3.getCause();
        }
    }
}
