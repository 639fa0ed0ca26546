/*
 * Reports an encoded size and writes into dst from index eidx, returning an int.
 */
package app.smb;

public interface SmbEncodable
{

    int size();


    int write( int eidx, byte[] dst );
}
