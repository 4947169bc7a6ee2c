/*
 * Drives the activation screen that a first start on an empty record store shows, using the Phone
 * helper that runs the MIDlet headless. Each test sends standard output into a buffer before the
 * start, so that messages printed by the SMS connection can be read back. The tests then work the
 * Get Code and Submit Code commands and check the screen shown, the instruction text, the record
 * store and the printed messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ActivationTest {
    /**
     * Holds the real standard output so that restoreConsole can put it back once the capture is
     * over.
     */
    private final PrintStream out = System.out;
    /** What is printed, among it each message that the SMS service stand-in delivers. */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private Form activationForm;
    private StringItem instruction;

    /**
     * The redirect comes before the start, with autoflush on, so that a message sent at any point
     * lands in console. The form is assumed to hold the instruction StringItem at index 0.
     */
    @Before
    public void startOnEmptyStore() throws Exception {
        System.setOut(new PrintStream(console, true));
        Phone.startFresh();
        activationForm = (Form) Phone.current();
        instruction = (StringItem) activationForm.get(0);
    }

    @After
    public void restoreConsole() {
        System.setOut(out);
    }

    /** Get Code on the activation screen, then the country at this index and Get Code on the country form. */
    private void requestCode(int country) throws Exception {
        Phone.press("Get Code");
        // Pressing may switch screens on another thread, so the country form is awaited before its
        // ChoiceGroup is cast.
        Phone.await(() -> Phone.current() != activationForm);
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(country, true);
        Phone.press("Get Code");
    }

    @Test
    public void firstStartShowsActivationWithStoredKey() throws Exception {
        assertEquals("Activation Required", activationForm.getTitle());
        StringBuffer digits = new StringBuffer();
        // Record 5 holds the key as one byte per digit, and each byte is appended as its decimal
        // value: bytes 4, 7, 1, 2 give "4712".
        byte[] keyRecord = RecordStore.openRecordStore(Phone.STORE, false).getRecord(5);
        for (int i = 0; i < keyRecord.length; i++) {
            digits.append(keyRecord[i]);
        }
        int key = Integer.parseInt(digits.toString());
        assertTrue(key >= 1000 && key <= 9999);
        assertEquals(String.valueOf(key), Phone.text(activationForm, "Key:"));
    }

    /**
     * Country index 1 must send exactly one text carrying the key shown on the form.
     */
    @Test
    public void getCodeTextsKeyToCountryNumber() throws Exception {
        requestCode(1);
        Phone.await(() -> console.toString().contains("SMS to"));
        // Gives a second message time to be printed, so that the count below would see a
        // duplicate.
        Thread.sleep(200);
        String printed = console.toString();
        // With (?s) the dot also matches line breaks, and the greedy leading .* keeps the last
        // "SMS to" line as group 1.
        assertEquals("SMS to sms://55502: QSTUFF " + Phone.text(activationForm, "Key:"), printed.replaceAll("(?s).*(SMS to[^\r\n]*).*", "$1"));
        // The -1 limit keeps trailing empty pieces, so the piece count minus one equals the
        // occurrences: "x SMS to y" splits into 2 pieces, which is 1 message.
        assertEquals(1, printed.split("SMS to", -1).length - 1);
        Phone.await(() -> Phone.current() == activationForm);
        assertTrue(instruction.getText().startsWith("Code has been sent"));
    }

    @Test
    public void otherNationSendsNothingAndBackReturnsWithoutSending() throws Exception {
        // Country index 2 only changes the instruction to mention "actcode". Then Get Code, Back
        // and Get Code again must all pass without any message being printed.
        requestCode(2);
        Phone.await(() -> instruction.getText().contains("actcode") && Phone.current() == activationForm);
        Phone.press("Get Code");
        Phone.await(() -> Phone.current() != activationForm);
        Phone.press("Back");
        Phone.await(() -> Phone.current() == activationForm);
        Phone.press("Get Code");
        // Awaiting the screen change shows the last press was handled before the console is
        // checked.
        Phone.await(() -> Phone.current() != activationForm);
        assertFalse(console.toString().contains("SMS to"));
    }

    /**
     * No screen change follows a refused code, so a fixed sleep stands in for an await. Record 2
     * is the flag that Phone.startActivated sets to 1, and here it must stay 0.
     */
    @Test
    public void wrongOrEmptyCodeIsRefused() throws Exception {
        TextField codeField = (TextField) activationForm.get(2);
        for (String code : new String[]{"", "0"}) {
            codeField.setString(code);
            Phone.press("Submit Code");
            Thread.sleep(300);
            assertSame(activationForm, Phone.current());
            assertEquals(0, RecordStore.openRecordStore(Phone.STORE, false).getRecord(2)[0]);
        }
    }
}
