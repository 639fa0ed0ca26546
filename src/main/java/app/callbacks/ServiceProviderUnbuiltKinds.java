// Kinds of ServiceProvider that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks;

public final class ServiceProviderUnbuiltKinds {
    public int state;
    public Object data;

    public ServiceProviderUnbuiltKinds(int state, androidx.navigation.e0... items) {
        this.state = state;
        this.data = items;
    }
}
