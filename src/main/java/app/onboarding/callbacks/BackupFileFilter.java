/*
 * Filters files for the backup and restore browsers, with the mode chosen at construction deciding
 * the test. Modes 0, 1 and 3 only check the name with StringUtils.isAcceptedFileName, and mode 2
 * accepts readable directories through FileBrowserUtils. Mode 4 also requires a readable,
 * non-empty regular file. Any other mode additionally requires the name to start with
 * "wave_backup_".
 */
package app.onboarding.callbacks;

import app.core.StringUtils;
import app.ui2.FileBrowserUtils;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.regex.Pattern;

public final class BackupFileFilter implements FileFilter {
    public final int mode;

    public BackupFileFilter(int mode) {
        this.mode = mode;
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        switch (mode) {
            case 0:
                Pattern pattern = AppIntroActivity.HTTP_ERROR_CODE_PATTERN;
                return StringUtils.isAcceptedFileName(file.getName());
            case 1:
                return StringUtils.isAcceptedFileName(file.getName());
            case 2:
                return FileBrowserUtils.isReadableDirectory(file);
            case 3:
                return StringUtils.isAcceptedFileName(file.getName());
            case 4:
                // The lower-cased name is what gets checked, so "BACKUP.ZIP" is judged as
                // "backup.zip", whereas the other modes pass the name unchanged.
                String lowerCase = file.getName().toLowerCase(Locale.ROOT);
                return file.isFile() && file.canRead() && file.length() > 0 && StringUtils.isAcceptedFileName(lowerCase);
            default:
                // The prefix test is case-sensitive on the original name. The length check rejects
                // zero-byte files before the name is examined.
                return file.isFile() && file.canRead() && file.length() > 0 && file.getName().startsWith("wave_backup_") && StringUtils.isAcceptedFileName(file.getName());
        }
    }
}
