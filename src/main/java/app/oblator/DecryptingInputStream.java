package app.oblator;

import cryptocore.Callback;
import cryptocore.EntryGroups;
import cryptocore.StreamingPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.List;

import keysets.AdapterHolder;

/**
 * A {@code InputStream} for decrypting with StreamingAEAD primitives.
 */
public final class DecryptingInputStream extends InputStream {
  /**
   * Wraps a ciphertext stream. On the first read that asks for bytes, it picks the first entry in
   * the primary group whose primitive can decrypt the start of the stream. Later reads go straight
   * to that entry's plaintext stream.
   */
  public InputStream ciphertextStream;
  public AdapterHolder keysetHandle;
  public byte[] associatedData;
  /**
   * Set before any key is tried. If every key fails, each later read throws at once and does not
   * try the keys again.
   */
  public boolean keyAttempted;
  public InputStream decryptedStream;

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public synchronized int available() throws IOException {
    return (decryptedStream == null) ? 0 : decryptedStream.available();
  }

  @Override
  public synchronized int read() throws IOException {
    byte[] oneByte = new byte[1];
    int numberRead = read(oneByte);
    if (numberRead == 1) {
      // The mask gives 0..255, so a 0xFF byte is not confused with the -1 end-of-stream value.
      return oneByte[0] & 0x000000FF;
    } else {
      return -1;
    }
  }


  @Override
  public synchronized int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    // Returns before any key is tried, so a zero-length read never selects a key.
    if (len == 0) {
      return 0;
    }
    if (decryptedStream != null) {
      return decryptedStream.read(b, off, len);
    }
    if (keyAttempted) {
      throw new IOException("No matching key found for the ciphertext in the stream.");
    }
    keyAttempted = true;
    // Try each entry until one of them can decrypt the start of the stream.
    for (Callback entry : (List<Callback>) keysetHandle.getEntries(EntryGroups.PRIMARY)) {
      // A failed attempt rewinds to the mark set in StreamingDecryptorFactory, so the next entry
      // starts from the same first byte.
      try {
        InputStream plaintextStream = ((StreamingPrimitive) entry.primitive).decryptStream(
            ciphertextStream, associatedData);
        // Reading the first bytes is what shows this key matches. A wrong key throws here or in
        // decryptStream.
        int plaintextRead = plaintextStream.read(b, off, len);
        if (plaintextRead == 0) {
          throw new IOException("Could not read bytes from the ciphertext stream");
        }
        // Use the selected aead for the rest of the ciphertext stream.
        decryptedStream = plaintextStream;
        // The stream is no longer rewound from here on.
        ciphertextStream.mark(0);
        return plaintextRead;
      } catch (IOException | GeneralSecurityException ex) {
        // It was not possible to decrypt ciphertext with this aead/stream manager.
        // Proceed with the next aead/stream manager.
        ciphertextStream.reset();
      }
    }
    throw new IOException("No matching key found for the ciphertext in the stream.");
  }

  @Override
  public synchronized void close() throws IOException {
    // Closes only the ciphertext stream. The selected plaintext stream is not closed here.
    ciphertextStream.close();
  }
}
