/*
 * Holds, as static fields created when the class loads, four serialization objects for
 * XChaCha20-Poly1305 keys. TYPE_URL keeps the key's type URL as printable-ASCII bytes and is
 * shared by the parameters parser and the key parser. The two serializers are bound to
 * GroupRemoveQuery and ActionUtils, and the key parser also takes a PanelAnimationEndAction built
 * with 13.
 */
package velvaza;

import androidx.recyclerview.widget.PanelAnimationEndAction;

import app.bytes.BytesValue;

import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.internal.KeySerializer;
import com.google.crypto.tink.internal.ParametersParser;
import com.google.crypto.tink.internal.ParametersSerializer;
import com.google.crypto.tink.internal.Util;

/** Serialization objects for XChaCha20-Poly1305 keys. */
public abstract class XChaCha20Poly1305KeyTemplates {

  private static final BytesValue TYPE_URL =
      Util.toBytesFromPrintableAscii("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key");

  public static final ParametersSerializer keyManager = new ParametersSerializer(GroupRemoveQuery.class);

  public static final ParametersParser keyTypeSerializer =
      new ParametersParser(TYPE_URL);

  public static final KeySerializer keyTypeParser =
      new KeySerializer(ActionUtils.class);

  public static final KeyParser keyTemplate =
      new KeyParser(
          TYPE_URL, new PanelAnimationEndAction(13));
}
