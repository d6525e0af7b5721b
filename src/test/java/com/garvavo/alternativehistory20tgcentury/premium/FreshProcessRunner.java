/*
 * Extends Robolectric's runner so that every test method gets a sandbox, and with it static state,
 * of its own. createClassLoaderConfig makes each method's configuration distinct. getSandbox, once
 * a new sandbox is handed out, removes the previous one from the manager's cache and shuts it
 * down.
 */
package com.garvavo.alternativehistory20tgcentury.premium;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Runs each test in a Robolectric sandbox of its own, as a new process of the game: the game keeps
 * its whole state in static singletons, which one shared sandbox would carry from test to test.
 * The previous test's sandbox is shut down, so only one is held at a time.
 */
public class FreshProcessRunner extends RobolectricTestRunner {

    /**
     * Static, so it outlives a single runner instance and spans test classes run in the same JVM.
     */
    private static AndroidSandbox previous;

    public FreshProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A name of its own per test makes Robolectric's sandbox key differ, so no sandbox is shared.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(method.getDeclaringClass().getName() + "$process$" + method.getName())
                .build();
    }

    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method) {
        AndroidSandbox sandbox = super.getSandbox(method);
        // Nothing is evicted when the same sandbox comes back; only a different one ends the old
        // one.
        if (previous != null && previous != sandbox) {
            try {
                // The sandbox manager caches sandboxes by key, so the old one is removed from that
                // cache by reflection; after shutdown it can never be handed out again.
                Field managerField = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
                managerField.setAccessible(true);
                Object manager = managerField.get(this);
                Field cacheField = manager.getClass().getDeclaredField("sandboxesByKey");
                cacheField.setAccessible(true);
                // The removal takes the manager's own lock while the cache is changed.
                synchronized (manager) {
                    ((Map<?, ?>) cacheField.get(manager)).values().remove(previous);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // Shutdown comes only after eviction, so the cache never holds a sandbox that has been
            // shut down.
            previous.shutdown();
        }
        previous = sandbox;
        return sandbox;
    }
}
