/*
 * Sets sound to choice 0 on the settings screen, checks that a fresh SoundSettings reads the saved
 * choice back from the store, and then runs a one-second countdown to check that no media player
 * was created.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SoundSettingsTest {
    @Test
    public void soundOffIsKeptAndSilencesAlarm() throws Exception {
        Countdown midlet = Phone.startActivated();
        Phone.select(3);
        Phone.await(() -> Phone.current() == midlet.soundSettings.settingsForm);
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(0, true);
        Phone.press("Save");
        Phone.await(() -> Phone.current() instanceof javax.microedition.lcdui.List);
        // Reading a new instance from the store shows that the choice was saved.
        assertEquals(0, new SoundSettings(Phone.STORE).soundChoice.getSelectedIndex());

        List<?> players = Phone.players();
        CountdownCanvas canvas = CountdownTest.startCountdown("0", "0", "1");
        Phone.await(() -> !canvas.running);
        // Leaves time for a late alarm player before the count is checked.
        Thread.sleep(500);
        assertEquals(0, players.size());
    }
}
