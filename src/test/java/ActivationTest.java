import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class ActivationTest {
    private Form activationForm;

    @Before
    public void startOnEmptyStore() throws Exception {
        Phone.startFresh();
        activationForm = (Form) Phone.current();
    }

    @Test
    public void firstStartShowsActivationWithStoredKey() throws Exception {
        assertEquals("Activation Required", activationForm.getTitle());
        StringBuffer digits = new StringBuffer();
        byte[] keyRecord = RecordStore.openRecordStore(Phone.STORE, false).getRecord(5);
        for (int i = 0; i < keyRecord.length; i++) {
            digits.append(keyRecord[i]);
        }
        int key = Integer.parseInt(digits.toString());
        assertTrue(key >= 1000 && key <= 9999);
        assertEquals(String.valueOf(key), Phone.text(activationForm, "Key:"));
    }

    @Test
    public void getCodeTextsKeyToCountryNumber() throws Exception {
        String key = Phone.text(activationForm, "Key:");
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true));
        try {
            Phone.press("Get Code");
            Phone.await(() -> Phone.current() != activationForm);
            Form countryForm = (Form) Phone.current();
            ((ChoiceGroup) countryForm.get(0)).setSelectedIndex(1, true);
            Phone.press("Get Code");
            Phone.await(() -> console.toString().contains("SMS to"));
            Thread.sleep(200);
        } finally {
            System.setOut(out);
        }
        assertEquals("SMS to sms://55502: QSTUFF " + key, console.toString().replaceAll("(?s).*(SMS to[^\r\n]*).*", "$1"));
        assertEquals(1, console.toString().split("SMS to", -1).length - 1);
        Phone.await(() -> Phone.current() == activationForm);
        assertTrue(((StringItem) activationForm.get(0)).getText().startsWith("Code has been sent"));
    }

    @Test
    public void otherNationSendsNothingAndBackReturnsWithoutSending() throws Exception {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true));
        try {
            Phone.press("Get Code");
            Phone.await(() -> Phone.current() != activationForm);
            Form countryForm = (Form) Phone.current();
            ((ChoiceGroup) countryForm.get(0)).setSelectedIndex(2, true);
            Phone.press("Get Code");
            StringItem instruction = (StringItem) activationForm.get(0);
            Phone.await(() -> instruction.getText().contains("actcode") && Phone.current() == activationForm);
            Phone.press("Get Code");
            Phone.await(() -> Phone.current() != activationForm);
            Phone.press("Back");
            Phone.await(() -> Phone.current() == activationForm);
            Phone.press("Get Code");
            Phone.await(() -> Phone.current() != activationForm);
        } finally {
            System.setOut(out);
        }
        assertFalse(console.toString().contains("SMS to"));
    }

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
