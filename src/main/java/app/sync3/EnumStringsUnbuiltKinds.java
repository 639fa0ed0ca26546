// Members of EnumStrings that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sync3;

import java.util.HashMap;

import org.xml.sax.Attributes;

import app.error.CallResultParser;
import entries.DescriptorEntry;
import entries.StatusEntry;
import status.StatusValue;
import xml.ElementKind;

public abstract class EnumStringsUnbuiltKinds {
    public static int elementKindAt(Attributes attributes, int i) {
        return ElementKind.fromName(attributes.getLocalName(i)).ordinal();
    }

    public static void putEntry(int i, int second, CallResultParser callResultParser, HashMap hashMap, Integer num) {
        hashMap.put(num, new StatusEntry(i, second, callResultParser));
    }

    public static void putDescriptor(int i, String value, String key, HashMap hashMap) {
        hashMap.put(key, new DescriptorEntry(i, value));
    }

    public static void putFailedKind(HashMap hashMap, CallResultParser callResultParser) {
        hashMap.put(callResultParser, new StatusValue(17));
    }

    public static void putPendingKind(HashMap hashMap, CallResultParser callResultParser) {
        hashMap.put(callResultParser, new StatusValue(20));
    }
}
