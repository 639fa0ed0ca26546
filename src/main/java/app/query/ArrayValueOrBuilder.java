/*
 * ArrayBuilder implements this read-only contract, which exposes just the element list.
 */
package app.query;

import java.util.List;

public interface ArrayValueOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
    List getValuesList();
}
