/*
 * Immutable value reporting two outcomes of a delete, removal from the library and deletion of the
 * output, with equality, hashing and text all based on both flags.
 */
package app.recording;

public final class DeleteResult {
    public final boolean removedFromLibrary;
    public final boolean outputDeleted;

    public DeleteResult(boolean removedFromLibrary, boolean outputDeleted) {
        this.removedFromLibrary = removedFromLibrary;
        this.outputDeleted = outputDeleted;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity short-circuits to true; anything that is not a DeleteResult, including null, is
        // unequal.
        if (this != other) {
            if (other instanceof DeleteResult) {
                DeleteResult deleteResult = (DeleteResult) other;
                if (this.removedFromLibrary == deleteResult.removedFromLibrary && this.outputDeleted == deleteResult.outputDeleted) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the flags as 31 times the first hash plus the second, so (true, false) and (false,
        // true) hash differently.
        return (Boolean.hashCode(this.removedFromLibrary) * 31) + Boolean.hashCode(this.outputDeleted);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeleteResult(removedFromLibrary=");
        sb.append(this.removedFromLibrary);
        sb.append(", outputDeleted=");
        sb.append(this.outputDeleted);
        sb.append(')');
        return sb.toString();
    }
}
