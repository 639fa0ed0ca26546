/*
 * Lists four name resolution methods as enum constants, ordered by declaration.
 */
package app.smb;

public enum NameResolverType
{
    RESOLVER_WINS, RESOLVER_BCAST, RESOLVER_DNS, RESOLVER_LMHOSTS;
}
