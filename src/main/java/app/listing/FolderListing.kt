package app.listing

import java.io.File

/**
 * One folder's listing for the file browser: its readable sub-folders and accepted files.
 * [success] is false when the folder could not be read; the browser then shows its empty state.
 */
class FolderListing(
  @JvmField val success: Boolean,
  @JvmField val directories: ArrayList<File>,
  @JvmField val files: ArrayList<File>
) {
  companion object {
    @JvmStatic
    fun empty(): FolderListing = FolderListing(false, ArrayList(), ArrayList())
  }
}
