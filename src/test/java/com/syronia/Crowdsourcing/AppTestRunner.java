/*
 * A Robolectric runner for the app's tests. Its constructor calls Backend.get() once for each test
 * class, and it keeps the crowdinterface package out of Robolectric's instrumenting class loader.
 */
package com.syronia.Crowdsourcing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import crowdinterface.Backend;

/** Runs the app under Robolectric against the backend stand-in on this machine. */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend.get();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes under crowdinterface. are loaded by the normal class loader, so the tests and
        // the constructor's call share one Backend class rather than a copy per sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("crowdinterface.").build();
    }
}
