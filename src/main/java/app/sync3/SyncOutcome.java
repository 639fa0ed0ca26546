/*
 * Lists five sync outcomes, from DISABLED to LOCAL_SOURCE_CONFIRMATION_REQUIRED.
 */
package app.sync3;

public enum SyncOutcome {
	DISABLED,
	ALREADY_ACTIVE,
	REMOTE_APPLIED,
	LOCAL_SOURCE_CREATED,
	LOCAL_SOURCE_CONFIRMATION_REQUIRED
}
