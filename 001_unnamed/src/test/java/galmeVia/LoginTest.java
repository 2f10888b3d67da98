package galmeVia;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/** Job 2: logging in with the right password reaches the contact list and the server sees the user. */
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        ChatSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        ChatSupport.server.stop();
    }

    @Test
    public void rightPasswordShowsContactList() throws Exception {
        ChatSupport.loginAs("carol", "secret3");
        Emulator.waitFor("carol is online", new Emulator.Condition() {
            public boolean holds() {
                return ChatSupport.server.isOnline("carol@hotmail.com");
            }
        }, 5000);
        assertEquals("NLN", ChatSupport.server.status("carol@hotmail.com"));
    }
}
