/*
 * Orders SMB dialects by declaration and carries each one's wire code.
 */
package app.smb;

public enum SmbDialect
{
    SMB1,

    SMB202( 0x0202 ),

    SMB210( 0x0210 ),

    SMB300( 0x0300 ),

    SMB302( 0x0302 ),

    SMB311( 0x0311 );


    public final int wireCode;
    public final boolean hasWireCode;


    SmbDialect()
    {
        this.wireCode = -1;
        this.hasWireCode = false;
    }


    SmbDialect( int code )
    {
        this.wireCode = code;
        this.hasWireCode = true;
    }


    /**
     * Compares declaration order only, so SMB302.isAtLeast(SMB210) is true; reordering the
     * constants changes the results.
     */
    public boolean isAtLeast( SmbDialect other )
    {
        return ordinal() >= other.ordinal();
    }
}
