package app.onboarding.callbacks;

import java.util.function.BooleanSupplier;

/**
 * Tells M3uParser to stop once the import task has been cancelled. The flag is read again on
 * every call. Kind 0 (IntroPlaylistImportTask.openM3uReader's parser) is the only kind constructed.
 */
public final class ImportCancelCheck implements BooleanSupplier {
    public final int kind;
    public final IntroPlaylistImportTask owner;

    public ImportCancelCheck(IntroPlaylistImportTask owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean getAsBoolean() {
        return owner.cancelled;
    }
}
