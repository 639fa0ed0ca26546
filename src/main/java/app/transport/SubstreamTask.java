package app.transport;

/** Holds a substream and the parent whose controller commits it. */
public class SubstreamTask {
    public final Parent parent;
    public final Object substream;

    public SubstreamTask(Parent parent, Object substream) {
        this.parent = parent;
        this.substream = substream;
    }

    /** The owner of the substream's controller. */
    public static class Parent {
        public final Object controller;

        public Parent(Object controller) {
            this.controller = controller;
        }
    }
}
