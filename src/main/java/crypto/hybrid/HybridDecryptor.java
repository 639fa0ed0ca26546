/*
 * Spreads authenticated encryption over a set of keys. encrypt uses the primary key and prepends
 * its output prefix. decrypt first tries keys matching the ciphertext's first five bytes, then
 * falls back to keys registered under the raw prefix. Instances are created by
 * HybridDecryptorFactory.wrap.
 */
package crypto.hybrid;

import app.support.AppUtils2;

import com.google.crypto.tink.internal.j_2;
import com.google.crypto.tink.internal.k;
import com.google.crypto.tink.internal.t_2;

import holders.AdapterHolder;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import keyset.EntryAttributes;

import monitoring.Monitor;

import primitives.AuthenticatedCipher;
import primitives.KeyEntry;
import primitives.OutputPrefixes;

import app.epg3.ThrowHelper;

public final class HybridDecryptor implements AuthenticatedCipher {
    public final AdapterHolder primitiveSet;
    public final Monitor monitor;
    public final Monitor prefixMonitor;

    public HybridDecryptor(AdapterHolder primitiveSet) {
        this.primitiveSet = primitiveSet;
        boolean empty = ((EntryAttributes) primitiveSet.attributes).entries.isEmpty();
        Monitor monitor = t_2.a;
        if (!empty) {
            j_2 current = (j_2) k.b.a.get();
            if (current == null) {
                current = k.c;
            }
            t_2.a(primitiveSet);
            this.monitor = monitor;
            this.prefixMonitor = monitor;
            return;
        }
        this.monitor = monitor;
        this.prefixMonitor = monitor;
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] aad) throws GeneralSecurityException {
        KeyEntry primaryKey = (KeyEntry) this.primitiveSet.primary;
        byte[] encrypted = ((AuthenticatedCipher) primaryKey.primitive).encrypt(plaintext, aad);
        byte[] prefix = primaryKey.outputPrefix;
        int prefixType = primaryKey.prefixType;
        // The prefix is copied first, so the output does not share the key entry's array; a null
        // prefix is passed on as null.
        return AppUtils2.concatBytes(prefix == null ? null : Arrays.copyOf(prefix, prefix.length), encrypted);
    }

    @Override
    public byte[] decrypt(byte[] ciphertext, byte[] aad) throws GeneralSecurityException {
        int length = ciphertext.length;
        // Only ciphertexts longer than five bytes are tried by prefix; a five-byte input goes
        // straight to the raw keys.
        if (length > 5) {
            byte[] prefix = Arrays.copyOf(ciphertext, 5);
            byte[] ciphertextNoPrefix = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
            List<KeyEntry> entries = (List<KeyEntry>) this.primitiveSet.getEntries(prefix);
            for (KeyEntry entry : entries) {
                try {
                    // The first key that decrypts wins; a key that fails is logged and the next
                    // one is tried.
                    return ((AuthenticatedCipher) entry.primitive).decrypt(ciphertextNoPrefix, aad);
                } catch (GeneralSecurityException e) {
                    HybridDecryptorFactory.logger.info("ciphertext prefix matches a key, but cannot decrypt: " + e);
                }
            }
        }
        // Raw keys receive the whole ciphertext, prefix bytes included, because they add no prefix
        // of their own; their failures are skipped silently.
        List<KeyEntry> rawEntries = (List<KeyEntry>) this.primitiveSet.getEntries(OutputPrefixes.RAW);
        for (KeyEntry entry : rawEntries) {
            try {
                return ((AuthenticatedCipher) entry.primitive).decrypt(ciphertext, aad);
            } catch (GeneralSecurityException e2) {
            }
        }
        // Reached only when no candidate key decrypted the input.
        ThrowHelper.throwGeneralSecurity("decryption failed");
        return null;
    }
}
