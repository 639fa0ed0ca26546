/*
 * Callback with two outcomes: a file is ready, or the flow has finished.
 */
package app.ui2;

import java.io.File;

public interface FileCallback {
    void onFileReady(File file);
    void onFinished();
}
