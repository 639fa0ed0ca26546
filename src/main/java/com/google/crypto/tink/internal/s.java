package com.google.crypto.tink.internal;

import java.util.Map;

/**
 * Answer of the access-code check (AccessCodeVerifier.buildEntitlement): a the status, b the owner
 * uid, c the premium summary, d the device entry, e the normalized code, f the entitlement ticket.
 * Any of them may be null.
 */
public final class s {
    public String a;
    public String b;
    public Map c;
    public Map d;
    public String e;
    public String f;
}
