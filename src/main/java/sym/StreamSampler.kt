package sym

import org.bouncycastle.crypto.Xof

/**
 * The stream that the Dilithium samplers squeeze bytes from. [xof] is read in blocks of 136
 * bytes, the rate of SHAKE256 (BouncyCastle's public SHAKEDigest(256)).
 */
class StreamSampler(@JvmField val xof: Xof)
