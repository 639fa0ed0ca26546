/*
 * Runs one lookup chosen by type inside a privileged block and returns it: a class resolved by
 * name, a security property, or a system property.
 */
package app.reflect;

import java.security.PrivilegedAction;
import java.security.Security;

/**
 * Simple privileged actions
 */
public final class PrivilegedReader implements PrivilegedAction {
    public final String name;

    public final int type;

    public PrivilegedReader(String name, int type) {
        this.type = type;
        this.name = name;
    }

    @Override
    public final Object run() {
        Object result = null;

        // 0 resolves through Class.forName, 1 through the system class loader, 2 reads a security
        // property, and any other value reads a system property.
        switch (type) {
            case 0:
                {
                    Class loadedClass;
                    try {
                        loadedClass = Class.forName(name);
                    } catch (Exception e) {
                        loadedClass = null;
                    }

                    result = loadedClass;
                }
                break;
            case 1:
                {
                    Class loadedClass;
                    try {
                        loadedClass = ClassLoader.getSystemClassLoader().loadClass(name);
                    } catch (Exception e) {
                        loadedClass = null;
                    }

                    result = loadedClass;
                }
                break;
            case 2:
                result = Security.getProperty(name);
                break;
            default:
                result = System.getProperty(name);
        }

        return result;
    }
}
