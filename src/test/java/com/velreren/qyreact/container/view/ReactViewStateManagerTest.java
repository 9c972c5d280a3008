/*
 * Drives ReactViewStateManager's static resume bookkeeping for two page keys, home and detail, in
 * the order a pushed page would see them.
 */
package com.velreren.qyreact.container.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Of two RN pages sharing a host, a covered page resumes only once the top page has paused. */
public class ReactViewStateManagerTest {

    /**
     * The manager's state is static, so both keys are unregistered to keep other tests from seeing
     * them.
     */
    @After
    public void tearDown() {
        ReactViewStateManager.unregister("home");
        ReactViewStateManager.unregister("detail");
    }

    @Test
    public void coveredPageResumesOnlyAfterTheTopPagePaused() {
        assertTrue(ReactViewStateManager.requestResume("home"));
        assertTrue(ReactViewStateManager.requestResume("detail"));

        // detail resumed after home, so home is covered and is refused while detail is still
        // resumed.
        assertFalse(ReactViewStateManager.requestResume("home"));
        assertTrue(ReactViewStateManager.requestResume("detail"));

        ReactViewStateManager.markPaused("detail");
        assertTrue(ReactViewStateManager.requestResume("home"));

        ReactViewStateManager.unregister("detail");
        assertTrue(ReactViewStateManager.requestResume("home"));
    }
}
