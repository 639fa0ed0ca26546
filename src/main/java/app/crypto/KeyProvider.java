/*
 * Contract that turns Bouncy Castle private and public key info structures into Java security key
 * objects.
 */
package app.crypto;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public interface KeyProvider {
   PrivateKey loadPrivateKey(PrivateKeyInfo keyInfo) throws IOException;

   PublicKey loadPublicKey(SubjectPublicKeyInfo keyInfo);
}
