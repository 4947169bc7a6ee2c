/*
 * Checks the menu that an activated start shows: its title and first three entries, that Credits
 * opens a form and Back returns to the list, and that Exit ends the MIDlet. Both tests act through
 * the Phone helper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    private Countdown midlet;
    private List menu;

    /**
     * The menu is assumed to be the current screen right after an activated start.
     */
    @Before
    public void startActivated() throws Exception {
        midlet = Phone.startActivated();
        menu = (List) Phone.current();
    }

    @Test
    public void activatedStartShowsMenuAndCreditsReturnToIt() throws Exception {
        assertEquals("Q-Countdown", menu.getTitle());
        assertEquals("Countdown", menu.getString(0));
        assertEquals("Credits", menu.getString(1));
        assertEquals("Exit", menu.getString(2));
        // Index 1 is Credits, whose form holds the version text in its first item.
        Phone.select(1);
        Phone.await(() -> Phone.current() instanceof Form);
        String credits = ((StringItem) ((Form) Phone.current()).get(0)).getText();
        assertTrue(credits.startsWith("Q-Countdown Version 1.0"));
        Phone.press("Back");
        Phone.await(() -> Phone.current() instanceof List);
    }

    @Test
    public void exitEndsMidlet() throws Exception {
        // The MIDlet keeps a context in MIDletBridge while it runs. After Exit none remains, and
        // the select is handled before it returns, since no await comes in between.
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        Phone.select(2);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
