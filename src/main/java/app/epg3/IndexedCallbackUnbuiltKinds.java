// Kind 5 of IndexedCallback: nothing in this tree builds it (the builders pass kinds 20, 21 and 26 to 29), and it cannot compile here (ChannelKey2 exists nowhere); set apart as it is, out of the build.
package app.epg3;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class IndexedCallbackUnbuiltKinds implements Function1 {
    public final int kind;

    public IndexedCallbackUnbuiltKinds(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        Object valueOf;
        switch (this.kind) {
            case 5:
                Map.Entry mapEntry = (Map.Entry) obj;
                valueOf = (ChannelKey2) mapEntry.getKey();
                break;
            default:
                return null;
        }
        return valueOf;
    }
}
