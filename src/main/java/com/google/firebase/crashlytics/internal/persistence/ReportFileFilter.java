package com.google.firebase.crashlytics.internal.persistence;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter of the diagnostics folder. Kind 2, the one used, accepts the stored reports: files
 * named "report-" + run id + ".json" (EpgDiagnosticReport.reportFile).
 */
public final class ReportFileFilter implements FileFilter {
    public final int kind;

    public ReportFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && name.startsWith("report-") && name.endsWith(".json");
    }
}
