/*
 * Decodes len bytes of buffer starting at bufferIndex and returns an int, or throws
 * SMBProtocolDecodingException.
 */
package app.smb;

import org.codelibs.jcifs.smb.internal.SMBProtocolDecodingException;

public interface SmbDecoder
{

    int decode( byte[] buffer, int bufferIndex, int len )
        throws SMBProtocolDecodingException;
}
