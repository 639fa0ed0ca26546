package serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Object stream whose top-level object must be of the expected class: the first class it resolves
 * has to carry that class's name, else InvalidClassException is thrown before anything is built.
 */
public class ClassCheckingObjectInputStream extends ObjectInputStream {
    private final Class<?> expectedClass;
    private boolean checked;

    public ClassCheckingObjectInputStream(Class<?> expectedClass, InputStream input) throws IOException {
        super(input);
        this.expectedClass = expectedClass;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!checked) {
            if (!desc.getName().equals(expectedClass.getName())) {
                throw new InvalidClassException(desc.getName(), "unexpected class");
            }
            checked = true;
        }
        return super.resolveClass(desc);
    }
}
