/*
 * Manages a one-time unlock gate kept in a record store named by the caller. initialize must run
 * first: on a store with four or fewer records it draws a random four-digit key and writes the
 * default records, otherwise it reads the stored key back. isActivated and submitCode then read
 * and set the flag in record 2. The two forms it builds share the codeField, instructionItem and
 * countryChoice fields with SmsSender, which reads the chosen country and key and reports progress
 * through instructionItem from its own thread.
 */
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class Activation {
    private RecordStore recordStore = null;
    private String storeName = "";
    /**
     * Four-digit key between 1000 and 9999 once initialize has run; zero before that.
     */
    private int activationKey = 0;
    /**
     * Decimal text of activationKey; SmsSender puts it in the message body.
     */
    String activationKeyText = "";
    ChoiceGroup countryChoice;
    public TextField codeField;
    StringItem instructionItem;
    /**
     * Labels offered by the country form; SmsSender compares the selected entry against these
     * exact strings, so renaming one here changes which branch it takes.
     */
    String[] countries = new String[]{"United Kingdom", "Australia", "Other Nation"};
    /**
     * Set by the caller once the country form is showing, so the next Get Code command sends the
     * request instead of showing the form again.
     */
    public boolean codeRequested = false;

    public Activation(String storeName) {
        try {
            this.storeName = storeName;
        } catch (Exception e) {
            System.out.println("Activation Error 1");
            System.out.println(e);
            e.printStackTrace();
        }

    }

    public final void initialize() {
        new ActivationHelper();

        try {
            // Opening with true creates the store on a first run, so the record count checked
            // below starts at zero.
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            byte[] firstRecord = new byte[]{0};
            byte[] offRecord = new byte[]{0};
            byte[] onRecord = new byte[]{1};
            byte[] fourthRecord = new byte[]{0};
            // Records: 2 = activation flag, 3 = sound setting, 5 = key digits
            if (this.recordStore.getNumRecords() <= 4) {
                int maxKey = 9999;
                int minKey = 1000;
                Random random;
                int offset;
                // nextInt() % 9000 lies in -8999..8999 and the sign flip maps it to 0..8999, so
                // adding 1000 gives 1000..9999; e.g. a remainder of -3703 becomes 3703 and the key
                // 4703.
                if ((offset = (random = new Random()).nextInt() % 9000) < 0) {
                    offset = -offset;
                }

                this.activationKey = offset + 1000;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                this.activationKeyText = String.valueOf(this.activationKey);

                // Store each decimal digit of the key as one byte
                for(int i = 0; i < this.activationKeyText.length(); ++i) {
                    char[] digit = new char[]{this.activationKeyText.charAt(i)};
                    // Each char is a single digit, so each byte written is 0..9; key 4703 becomes
                    // the bytes {4,7,0,3}.
                    stream.write(Integer.parseInt(new String(digit)));
                }

                byte[] keyRecord = stream.toByteArray();
                // On a fresh store these eight adds get record IDs 1 through 8 in call order, so
                // the order fixes which ID holds what: ID 2 starts at 0 (not activated), ID 3 at 1
                // (sound on) and ID 5 holds the key digits.
                this.recordStore.addRecord(firstRecord, 0, firstRecord.length);
                this.recordStore.addRecord(offRecord, 0, offRecord.length);
                this.recordStore.addRecord(onRecord, 0, onRecord.length);
                this.recordStore.addRecord(fourthRecord, 0, fourthRecord.length);
                this.recordStore.addRecord(keyRecord, 0, keyRecord.length);
                this.recordStore.addRecord(offRecord, 0, offRecord.length);
                this.recordStore.addRecord(onRecord, 0, onRecord.length);
                this.recordStore.addRecord(onRecord, 0, onRecord.length);
            } else {
                // A store that already holds more than four records keeps its key, so a code the
                // user obtained stays valid across launches.
                this.activationKey = this.readStoredKey();
                this.activationKeyText = String.valueOf(this.activationKey);
            }
        } catch (Exception e) {
            System.out.println("Activation Error 2");
            System.out.println(e);
            e.printStackTrace();
        }

    }

    public final boolean isActivated() {
        byte flag = 0;

        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            // Any nonzero first byte of record 2 counts as activated; if the store or record
            // cannot be read the flag stays 0 and the result is false.
            flag = this.recordStore.getRecord(2)[0];
        } catch (Exception e) {
            System.out.println("Activation Error 3");
            System.out.println(e);
            e.printStackTrace();
        }

        return flag == 0 ? false : true;
    }

    private int readStoredKey() {
        StringBuffer buffer = new StringBuffer();

        try {
            // Rebuilds the key from the digit bytes of record 5: appending each byte as a decimal
            // number turns {4,7,0,3} into the text 4703. The key never starts with 0, so the parse
            // gives back the same number.
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            byte[] record = store.getRecord(5);

            for(int i = 0; i < record.length; ++i) {
                buffer.append(record[i]);
            }
        } catch (Exception e) {
            System.out.println("Activation Error 4");
            System.out.println(e);
            e.printStackTrace();
        }

        // If record 5 could not be read the buffer is empty and parseInt throws
        // NumberFormatException, which reaches the catch in initialize.
        return Integer.parseInt(buffer.toString());
    }

    public final Form createActivationForm() {
        Form form = new Form("Activation Required");
        // Command type 8 is Command.ITEM; Countdown.commandAction dispatches on these labels, so
        // the label text must match the strings it compares.
        Command exitCommand = new Command("Exit", 8, 2);
        Command submitCommand = new Command("Submit Code", 8, 1);
        Command getCodeCommand = new Command("Get Code", 8, 2);
        // Constraint 2 is TextField.NUMERIC; the caller moves focus here on most platforms so the
        // user can type the received code directly.
        this.codeField = new TextField("Enter Received Code:", "", 100, 2);
        this.instructionItem = new StringItem("", "Select 'Get Code' from the menu or go to http://vendor.example/code.php to obtain an activation code.", 1);
        // Shows the key the user must quote when asking for a code; appearance 0 is
        // StringItem.PLAIN.
        StringItem keyItem = new StringItem("Key:", String.valueOf(this.activationKey), 0);
        // Face 0, style 0 and size 8 are the system face, plain style and small size.
        Font smallFont = Font.getFont(0, 0, 8);
        this.instructionItem.setFont(smallFont);
        keyItem.setFont(smallFont);
        form.append(this.instructionItem);
        form.append(keyItem);
        form.append(this.codeField);
        form.addCommand(submitCommand);
        form.addCommand(getCodeCommand);
        form.addCommand(exitCommand);
        return form;
    }

    public final Form createCountryForm() {
        Form form = new Form("Activation Required:");
        // Type 4 is ChoiceGroup.POPUP, so exactly one country is selected, which SmsSender relies
        // on when indexing countries.
        this.countryChoice = new ChoiceGroup("Country:", 4, this.countries, null);
        Command backCommand = new Command("Back", 8, 2);
        StringItem instructions = new StringItem("", "Select 'Get Code' from the menu to retrieve the code. A warning may appear, just press 'ok' or 'accept' and an activation code will be sent instantly.");
        StringItem costItem = new StringItem("", " Cost: UK: £1.50, AU: $5.00.  This is a once off fee to unlock the product.");
        StringItem termsItem = new StringItem("", " 16+ Please ensure you have the account holder's permission before using this service. Please note - There are NO SUBSCRIPTIONS or ongoing charges. This is a once off fee for an individual activation code. Standard SMS charges apply. This service is provided by Example Vendor PO Box 0000 Sampletown VIC 0000. Please email support@vendor.example or call 0000000000 (AUS), 00000000000 (UK) if you have any problems. ");
        Font smallFont = Font.getFont(0, 0, 8);
        costItem.setFont(smallFont);
        termsItem.setFont(smallFont);
        form.append(this.countryChoice);
        form.append(instructions);
        form.append(costItem);
        form.append(termsItem);
        // A separate command with the same label as the one on the activation form; the caller
        // tells the two apart only through codeRequested.
        form.addCommand(new Command("Get Code", 8, 1));
        form.addCommand(backCommand);
        return form;
    }

    public final void sendCodeRequest() {
        // Runs on a new thread so the blocking connection open and send stay off the thread that
        // calls commandAction, and this method returns at once.
        SmsSender sender = new SmsSender(this);
        (new Thread(sender)).start();
    }

    public final boolean submitCode() {
        // Expected code is twice the key minus 255
        long expected = (long)this.activationKey << 1;
        expected -= 255L;
        // Exact string comparison, so leading zeros or spaces in the entry do not match.
        if (this.codeField.getString().compareTo(String.valueOf(expected)) == 0) {
            try {
                RecordStore store = RecordStore.openRecordStore(this.storeName, true);
                byte[] activatedFlag = new byte[]{1};
                // Writes 1 into the activation record so isActivated reports true on later
                // launches; true is returned even if this write fails.
                store.setRecord(2, activatedFlag, 0, activatedFlag.length);
            } catch (Exception e) {
                System.out.println("Activation Error 6");
                System.out.println(e);
                e.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }
}
