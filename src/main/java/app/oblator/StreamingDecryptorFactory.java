/*
 * Streaming primitive over a keyset: encryption goes through the keyset's primary entry, while
 * decryption returns a DecryptingInputStream that tries the keyset's entries on the first read.
 * keysetHandle must be set before either method is called.
 */
package app.oblator;

import cryptocore.Callback;
import cryptocore.StreamingPrimitive;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;

import keysets.AdapterHolder;

public final class StreamingDecryptorFactory implements StreamingPrimitive  {
    public AdapterHolder keysetHandle;

    @Override
    public OutputStream encryptStream(FileOutputStream ciphertextDestination, byte[] associatedData) throws IOException, InvalidKeyException {
        return ((StreamingPrimitive) ((Callback) keysetHandle.primary).primitive)
                .encryptStream(ciphertextDestination, associatedData);
    }

    @Override
    public InputStream decryptStream(InputStream ciphertextSource, byte[] associatedData) {
        DecryptingInputStream stream = new DecryptingInputStream();
        stream.keyAttempted = false;
        stream.decryptedStream = null;
        stream.keysetHandle = keysetHandle;
        // The ciphertext stream must support mark and reset so a failed key attempt can rewind to
        // the start; sources without mark support are wrapped in a BufferedInputStream.
        if (ciphertextSource.markSupported()) {
            stream.ciphertextStream = ciphertextSource;
        } else {
            stream.ciphertextStream = new BufferedInputStream(ciphertextSource);
        }
        // Keep the start of the stream so it can be rewound for the next key.
        stream.ciphertextStream.mark(Integer.MAX_VALUE);
        // The associated data is cloned so later changes to the caller's array do not affect
        // decryption; a null array throws NullPointerException here.
        stream.associatedData = associatedData.clone();
        return stream;
    }
}
