package app.epg3;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import trakt.OAuthUtils;

/**
 * Property extractor chosen by `index`. Every getClass() call is a null check, so a null input
 * throws in those cases.
 */
public final class FieldExtractor implements Function1 {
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
                // Case 3 throws on null through the field access.
                return ((GroupChoice)object).getLabel();
            case 4:
                String str = (String)object;
                str.getClass();
                // Locale.ROOT keeps the result independent of the device locale; Turkish rules,
                // for example, lowercase "I" differently.
                return str.toLowerCase(Locale.ROOT);
            case 5:
                String str2 = (String)object;
                str2.getClass();
                // Cases 5 to 7 return the input unchanged after the null check.
                return str2;
            case 6:
                String str5 = (String)object;
                str5.getClass();
                return str5;
            case 7:
                String str6 = (String)object;
                str6.getClass();
                return str6;
            case 8:
                // Adapts a Void result to Unit; null is accepted here.
                Void r1 = (Void)object;
                return Unit.INSTANCE;
            case 9:
                Throwable th3 = (Throwable)object;
                th3.getClass();
                // The message may be null.
                return OAuthUtils.findErrorCode(th3.getMessage());
            case 10:
                Throwable th5 = (Throwable)object;
                th5.getClass();
                return OAuthUtils.findErrorCode(th5.getMessage());
            default:
                Throwable th4 = (Throwable)object;
                th4.getClass();
                // May return null when the throwable has no cause.
                return th4.getCause();
        }
    }
}
