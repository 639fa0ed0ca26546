/*
 * Interface with no members, so implementing it requires no methods.
 */
package app.epg3;

public interface ProgramLongClickListener {
}
