/*
 * Base type whose single method applies settings to a Bouncy Castle configurable provider.
 */
package app.crypto;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

public abstract class Configurator {
    public abstract void configure(ConfigurableProvider engine);
}
