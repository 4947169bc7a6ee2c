import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet headless in MicroEmulator, as the phone does, and works its screens the way its keys do. */
final class Phone {
    static final String STORE = "Q-Countdown";
    private static final File HOME;

    static {
        try {
            // a record store of each test JVM's own, kept in files so that it outlives a restart
            HOME = Files.createTempDirectory(Paths.get("target"), "phone").toFile().getAbsoluteFile();
            System.setProperty("user.home", HOME.getPath());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Starts the MIDlet on an empty record store and waits for the screen that follows the splash. */
    static Countdown startFresh() throws Exception {
        delete(new File(HOME, ".microemulator"));
        return start();
    }

    /** Starts the MIDlet on the record store that the last start left and waits for the screen that follows the splash. */
    static Countdown start() throws Exception {
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "Countdown"});
        await(() -> current() != null && !(current() instanceof SplashCanvas));
        return (Countdown) MIDletBridge.getCurrentMIDlet();
    }

    /** A fresh start, then the activation flag set in the record store by the test itself, then a restart. */
    static Countdown startActivated() throws Exception {
        startFresh();
        RecordStore.openRecordStore(STORE, false).setRecord(2, new byte[]{1}, 0, 1);
        press("Exit");
        return start();
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Chooses the command with this label on the current screen. */
    static void press(String label) throws Exception {
        Displayable screen = current();
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object command : (Vector<?>) getCommands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle());
    }

    /** Chooses the entry at this index on the current list. */
    static void select(int index) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    static String text(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem && label.equals(form.get(i).getLabel())) {
                return ((StringItem) form.get(i)).getText();
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The media players that the MIDlet has created and not closed. */
    static List<?> players() throws Exception {
        Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        return (List<?>) players.get(null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
