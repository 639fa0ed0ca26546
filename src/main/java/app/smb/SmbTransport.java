/*
 * Declares transport operations: reconnect returns a transport, close reports a boolean, and
 * accessors return the signing key, trees, transaction state, config, buffer pool and SmbConfig
 * session.
 */
package app.smb;

import androidx.leanback.widget.k2_2;

import app.smbresource.ConnectionConfig;
import app.smbresource.FileTree;
import app.smbresource.SigningKey;
import org.codelibs.jcifs.smb.impl.SmbFile;
import app.smbresource.TransactionState;

import app.smbtree.SmbTree;

import org.codelibs.jcifs.smb.impl.SmbAuthException;

public interface SmbTransport
{
    SmbTransport reconnect();

    SigningKey getSigningKey();

    boolean close();

    SmbTree getSmbTree();

    FileTree getFileTree();

    TransactionState getTransactionState();

    boolean handleAuthFailure( String uid, SmbAuthException sae );

    SmbFile get( String fileName  );

    ConnectionConfig getConfig();

    k2_2 getBufferPool();

    SmbConfig getSession();
}
