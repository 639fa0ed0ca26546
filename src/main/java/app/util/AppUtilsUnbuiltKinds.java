// Members of AppUtils that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.util;

import channels.ChannelInfo2;

public abstract class AppUtilsUnbuiltKinds {
    public boolean accepts(ChannelInfo2 cluster) {
        return true;
    }
}
