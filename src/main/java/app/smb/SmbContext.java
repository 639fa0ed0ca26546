/*
 * Supplies username, password and realm, and derive returns another SmbContext.
 */
package app.smb;

public interface SmbContext
{
    String getUsername();

    String getPassword();

    String getRealm();

    SmbContext derive();

    String describe( SmbTransport trans );
}
