/*
 * One unit of sync work with an untyped result. SyncActionTask returns a sync state or null, and
 * ImportSyncTask returns null. The throws clause lets crypto, JSON, interruption and API failures
 * reach the caller.
 */
package app.dao;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public interface SyncJob {
    Object run() throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, ExecutionException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException;
}
