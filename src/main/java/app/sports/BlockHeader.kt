/*
 * A list item standing for the header of one playlist block; equality, hash and text use only the
 * block, so headers of equal blocks match.
 */
package app.sports

class BlockHeader(val `block`: PlaylistBlock) : ListItem() {
  public override fun `equals`(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BlockHeader) return false
    if (!(this.`block` == other.`block`)) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = `block`.hashCode()
    return result
  }

  public override fun toString(): String = "Header(block=" + `block` + ")"
}
