/*
 * Tests CableClient's module proxy within one process. Setup registers CableProvider under the
 * package name plus ".cable" and initialises CableClient. getModule then returns a Greeter proxy
 * that names an implementation class and a target process. A direct call must return the
 * implementation's result, and a callback must deliver its value before the call returns. A module
 * class that does not exist gives the return type's default, an empty string for String.
 */
package com.iqiyi.cable;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A module call through CableClient's proxy, the CableProvider's bridge and back. */
@RunWith(RobolectricTestRunner.class)
public class CableClientTest {

    public interface Greeter {
        String greet(String name);

        void greetLater(String name, IPCCallback callback);
    }

    public static class GreeterImpl implements Greeter {
        @Override
        public String greet(String name) {
            return "hello " + name;
        }

        @Override
        public void greetLater(String name, IPCCallback callback) {
            callback.onResult("later " + name);
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // Registered before init so that proxy calls have the provider's bridge to go through.
        Robolectric.setupContentProvider(CableProvider.class, context.getPackageName() + ".cable");
        CableClient.init(context, null);
    }

    @Test
    public void callsRunOnTheModuleOfTheTargetProcess() {
        Greeter greeter = CableClient.getModule(Greeter.class, GreeterImpl.class.getName(), context.getPackageName());
        assertEquals("hello cable", greeter.greet("cable"));

        AtomicReference<Object> answer = new AtomicReference<>();
        // answer::set serves as the IPCCallback; the value is read right after the call, so it
        // must have arrived already.
        greeter.greetLater("you", answer::set);
        assertEquals("later you", answer.get());
    }

    @Test
    public void unknownModuleGivesTheReturnTypesDefault() {
        Greeter missing = CableClient.getModule(Greeter.class, "no.such.Module", context.getPackageName());
        // The missing module's String method gives an empty string, not null.
        assertEquals("", missing.greet("x"));
    }
}
