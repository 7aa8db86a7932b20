/*
 * Runs the example's main with standard output captured, then checks the printed history: the
 * session action comes before the custom event, nothing about a new playback appears, and language
 * and timestamp fields are present.
 */
package brireria.client.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BrireRiaExampleTest {

    @Test
    public void theExamplePrintsItsSessionAndCustomEventsInOrder() {
        // Kept so that the finally block can restore it even when main throws, or later output
        // would keep going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            BrireRiaExample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String history = printed.toString();
        int session = history.indexOf("action=new-session");
        int custom = history.indexOf("event=my-custom-event");
        // The whole history is the failure message, so a failed order check shows what was
        // printed.
        assertTrue(history, session >= 0 && custom > session);
        // the playback event lacks its delivery, so it is refused and not in the history
        assertEquals(-1, history.indexOf("new-playback"));
        assertTrue(history, history.contains("language=SPA") && history.contains("timestamp="));
    }
}
