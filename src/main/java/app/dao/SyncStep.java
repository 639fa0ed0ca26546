/*
 * A sync operation that receives the stream key it acts on as an argument, unlike SyncJob, whose
 * run takes no arguments and keeps its key in fields.
 */
package app.dao;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

import app.ui.StreamKey;

public interface SyncStep {
    Object perform(StreamKey key) throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException;
}
