package com.bravano.vvportal;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so the app's static state (prefs, database helpers, the
 * default EventBus) starts fresh with each test's application, as it does in a new process.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * Only makes each method's configuration differ from every earlier one.
     */
    private static int sandboxes;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A different, never-used class name each time makes the configurations unequal, so
        // Robolectric can't reuse a sandbox and loads the app's classes afresh for each test.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("sandbox." + sandboxes++)
                .build();
    }
}
