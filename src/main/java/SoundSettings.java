/*
 * Holds the alarm sound on/off choice in record 3 of the store named by the caller and builds the
 * form that edits it. The choice index doubles as the stored value: 0 for Off, 1 for On. Countdown
 * saves the selected index when its Save command fires, and CountdownCanvas reads the value when a
 * countdown ends.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

public final class SoundSettings {
    public ChoiceGroup soundChoice;
    private int savedSound = 0;
    private String storeName;
    public Command saveCommand;
    public Form settingsForm;

    public SoundSettings(String storeName) {
        this.storeName = storeName;
        Form form = new Form(this.storeName);
        this.saveCommand = new Command("Save", Command.ITEM, 1);
        this.soundChoice = new ChoiceGroup("Sound:", ChoiceGroup.EXCLUSIVE);
        this.soundChoice.append("Off", null);
        this.soundChoice.append("On", null);
        // Preselects the choice from the stored value, so any value other than 1 shows Off.
        this.savedSound = this.loadSound();
        if (this.savedSound == 1) {
            this.soundChoice.setSelectedIndex(1, true);
        } else {
            this.soundChoice.setSelectedIndex(0, true);
        }

        form.append(this.soundChoice);
        form.addCommand(this.saveCommand);
        this.settingsForm = form;
    }

    public final void saveSound(int soundIndex) {
        try {
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            byte[] record = new byte[]{(byte)soundIndex};
            // Overwrites record 3, which must already exist; Activation.initialize creates it on a
            // first run.
            store.setRecord(3, record, 0, record.length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Sound Error 1");
            System.out.println(e);
            e.printStackTrace();
        }

    }

    final int loadSound() {
        byte sound = 0;

        try {
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            // Returns 0 (Off) if the store or record 3 cannot be read.
            sound = store.getRecord(3)[0];
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Sound Error 2");
            System.out.println(e);
            e.printStackTrace();
        }

        return sound;
    }
}
