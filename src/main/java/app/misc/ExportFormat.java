/*
 * Two export formats, each printing as its file extension, so "name" + ZIP gives "name.zip".
 */
package app.misc;

public enum ExportFormat {
    JSON(".json"), ZIP(".zip");

    public final String extension;

    ExportFormat(String extension) {
        this.extension = extension;
    }

    @Override
    public final String toString() {
        return extension;
    }
}
