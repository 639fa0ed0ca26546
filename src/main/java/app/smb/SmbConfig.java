/*
 * Declares read-only settings for the SMB code, covering timeouts, buffer sizes, dialect bounds,
 * authentication options, addresses and name resolution. It has no setters and no defaults, so
 * every value comes from an implementation.
 */
package app.smb;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.List;

public interface SmbConfig
{
    /**
     * Maps a script name to an int code page; what an unknown name returns is left to the
     * implementation.
     */
    int lookupCodePage( String script );

    int getIdleTimeout();

    String getServiceName();

    String getClientName();

    int getSessionCount();

    int getRetryCount();

    /**
     * Response and connect timeouts are long, while the session, idle and seconds-based timeouts
     * are int.
     */
    long getResponseTimeout();

    int getSendBufferSize();

    int getSessionTimeout();

    boolean isUseNtlmV2();

    /**
     * SmbDialect bounds are ordered by declaration through isAtLeast, with SMB1 lowest and SMB311
     * highest.
     */
    SmbDialect getMinDialect();

    int getSessionCacheSize();

    int getTimeoutSeconds();

    String getNetbiosHostName();

    boolean isUseKerberos();

    String getKerberosRealm();

    int getDfsReferralDepth();

    int getWriteBufferSize();

    boolean isUseBroadcast();

    boolean isUseLegacyAuth();

    boolean isExtendedUserSecurity();

    int getMaxMultiplex();

    boolean isUseUnicode();

    boolean isForceExtendedUserSecurity();

    InetAddress getBindAddress();

    /**
     * Hands out a byte array; whether callers get a copy or shared storage depends on the
     * implementation.
     */
    byte[] getSessionKey();

    int getSocketCount();

    int getMaxSessions();

    boolean isDefaultDomainSet();

    SmbDialect getMaxDialect();

    boolean isSigningEnforced();

    boolean isForceSmb2();

    SecureRandom getSecureRandom();

    String getDefaultDomain();

    boolean isNegotiatedSecurity();

    String getDomainControllerHost();

    int getPortNumber();

    boolean isUseSpnego();

    String getLocalHostName();

    int getListenPort();

    int getMaxReadSize();

    boolean isUseSessionSetup();

    int getLocalPort();

    boolean isNameBlocked( String name );

    long getConnectTimeout();

    int getCacheSize();

    String getHostName();

    boolean isDfsEnabled();

    int getHeaderSize();

    int getTransactionRetries();

    boolean isUseDnsLookup();

    boolean isUseLargeWrites();

    InetAddress[] getWinsServers();

    boolean isUseLargeReads();

    boolean isUseExtendedSecurity();

    boolean isSmbSigningRequired();

    int getCapabilities();

    int getMinVersion();

    int getBacklog();

    int getSessionSlots();

    int getPid();

    /**
     * A raw List, so element types are not checked at compile time and callers must cast.
     */
    List getResolverOrder();

    int getReadBufferSize();

    boolean isSigningPreferred();

    InetAddress getRemoteAddress();

    boolean isUseSmb2();

    int getMaxVersion();

    String getPassword();

    boolean isUseRawNtlm();

    InetAddress getLocalAddress();

    int getRecvBufferSize();

    String getWorkgroup();

    String getUserName();
}
