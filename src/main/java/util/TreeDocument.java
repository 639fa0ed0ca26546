package util;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * The document a tree URI points at, as DocumentFile.fromTreeUri resolves it: the tree's
 * document, or the document the URI already names inside the tree.
 */
public final class TreeDocument {
    public final Context context;
    public final Uri uri;

    public TreeDocument(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static TreeDocument fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        if (DocumentsContract.isDocumentUri(context, treeUri)) {
            documentId = DocumentsContract.getDocumentId(treeUri);
        }
        return new TreeDocument(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
    }
}
