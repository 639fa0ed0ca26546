/*
 * Reads int and boolean settings from Properties and returns the given default when a key is
 * absent or, for ints, cannot be parsed.
 */
package app.smb;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigUtil
{

    public static final Logger log = LoggerFactory.getLogger( ConfigUtil.class );


    public static int getInt( Properties properties, String key, int def )
    {
        String value = properties.getProperty( key );
        if ( value != null )
        {
            try
            {
                return Integer.parseInt( value );
            }
            catch ( NumberFormatException nfe )
            {
                // A value like "12a" or " 12" is logged and def is returned.
                log.warn( "Not a number", nfe );
            }
        }
        return def;
    }

    public static boolean getBoolean( Properties properties, String key, boolean def )
    {
        String value = properties.getProperty( key );
        // Any value other than "true" in some letter case, such as "yes", gives false, not def.
        return null != value ? value.toLowerCase().equals( "true" ) : def;
    }
}
