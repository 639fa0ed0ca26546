package com.albevo.wave_iptv;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Collections;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that also loads the app's own classes in {@code kotlin.*} packages (the
 * helper {@code kotlin.collections.unsigned.CommonHelpers}, {@code kotlin.time.TimeSourceZero}) into the
 * Android sandbox. Robolectric leaves every {@code kotlin.} class to the parent class loader, so
 * such a class that takes an Android type (CommonHelpers.fade(View, ...)) fails with a loader constraint
 * violation when sandboxed code calls it. A host limit of Robolectric, not of the app: classes of
 * the Kotlin library itself (in a jar) stay with the parent loader as before.
 */
public class AppSandboxRunner extends RobolectricTestRunner {
    public AppSandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new AppKotlinClasses(super.createClassLoaderConfig(method));
    }

    static final class AppKotlinClasses extends InstrumentationConfiguration {
        AppKotlinClasses(InstrumentationConfiguration base) {
            super(Collections.emptyMap(), Collections.emptyList(), Collections.emptyList(),
                    Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                    Collections.emptyList(), Collections.emptyList(), null);
            try {
                for (Field f : InstrumentationConfiguration.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    f.set(this, f.get(base));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean shouldAcquire(String name) {
            if (name.startsWith("kotlin.")) {
                URL url = AppSandboxRunner.class.getClassLoader().getResource(name.replace('.', '/') + ".class");
                if (url != null && "file".equals(url.getProtocol())) return true;
            }
            return super.shouldAcquire(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof AppKotlinClasses && super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + 1;
        }
    }
}
