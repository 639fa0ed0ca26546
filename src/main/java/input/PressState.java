/*
 * Mutable per-press record tied to one MultiRoleHandler: click count, press-start and last-release
 * times (both starting at -1) and a held flag.
 */
package input;

import app.misc.MultiRoleHandler;

public final class PressState {

	public final MultiRoleHandler listener;
	public int clickCount = 0;
	public long pressStartTime = -1L;
	public long lastReleaseTime = -1L;
	public boolean held;

	public PressState(MultiRoleHandler listener) {
		this.listener = listener;
	}
}
