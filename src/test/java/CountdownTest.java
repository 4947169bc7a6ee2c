/*
 * Checks the countdown timer on an activated MIDlet. It fills the duration form from the menu,
 * then watches the canvas's hours, minutes, seconds and running fields as they tick, and as they
 * respond to key 5, which pauses and resumes. The alarm is detected through the list of media
 * players that the emulator creates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class CountdownTest {
    @Before
    public void startActivated() throws Exception {
        Phone.startActivated();
    }

    /** From the menu's Countdown entry, sets this duration with the Set command and returns the canvas shown. */
    static CountdownCanvas startCountdown(String hours, String minutes, String seconds) throws Exception {
        // Menu index 0 opens a form whose first three items are the hours, minutes and seconds
        // fields.
        Phone.select(0);
        Phone.await(() -> Phone.current() instanceof Form);
        Form durationForm = (Form) Phone.current();
        ((TextField) durationForm.get(0)).setString(hours);
        ((TextField) durationForm.get(1)).setString(minutes);
        ((TextField) durationForm.get(2)).setString(seconds);
        Phone.press("Set");
        Phone.await(() -> Phone.current() instanceof CountdownCanvas);
        return (CountdownCanvas) Phone.current();
    }

    /**
     * Joins the fields without zero padding: one hour after two ticks reads "0:59:58".
     */
    static String time(CountdownCanvas canvas) {
        return canvas.hours + ":" + canvas.minutes + ":" + canvas.seconds;
    }

    @Test
    public void countsDownToZeroAndPlaysAlarm() throws Exception {
        // Phone.players returns the emulator's own list, so players.size() checks below see
        // players created later.
        List<?> players = Phone.players();
        CountdownCanvas canvas = startCountdown("0", "0", "2");
        Phone.await(() -> time(canvas).equals("0:0:1"));
        Phone.await(() -> players.size() == 1);
        assertEquals("0:0:0", time(canvas));
        assertFalse(canvas.running);
    }

    @Test
    public void keyFivePausesAndResumesWithTimeLeft() throws Exception {
        CountdownCanvas canvas = startCountdown("1", "0", "0");
        Phone.await(() -> time(canvas).equals("0:59:58"));
        Phone.display().keyPressed('5');
        Phone.await(() -> !canvas.running);
        // Waits out any tick already under way before sampling the paused time.
        Thread.sleep(1200);
        String paused = time(canvas);
        Thread.sleep(1500);
        assertEquals(paused, time(canvas));
        Phone.display().keyPressed('5');
        Phone.await(() -> canvas.running);
        Phone.await(() -> !time(canvas).equals(paused));
        // Works while the time is 0:59:5x: for "0:59:57" the first 5 characters are "0:59:" and
        // the next tick must read 56.
        assertEquals(paused.substring(0, 5) + (Integer.parseInt(paused.substring(5)) - 1), time(canvas));
    }

    @Test
    public void blankFieldsCountAsZero() throws Exception {
        // One minute with blank hours and seconds gives 60 seconds, so the first tick shows
        // 0:0:59.
        CountdownCanvas canvas = startCountdown("", "1", "");
        Phone.await(() -> time(canvas).equals("0:0:59"));
    }

    @Test
    public void quickPauseAndResumeKeepsOneSecondPace() throws Exception {
        CountdownCanvas canvas = startCountdown("0", "1", "0");
        Phone.await(() -> time(canvas).equals("0:0:59"));
        long start = System.currentTimeMillis();
        Phone.display().keyPressed('5');
        Phone.display().keyPressed('5');
        Thread.sleep(4500);
        // With seconds still above zero, counted is how many ticks passed since 0:0:59. The bound
        // allows the elapsed whole seconds plus 2, so 4 seconds allow 6. The test fails if a quick
        // pause and resume makes seconds fall faster than about one per second.
        int counted = 59 - canvas.seconds;
        assertTrue(counted + " in 4.5 s", counted <= (System.currentTimeMillis() - start) / 1000 + 2);
    }
}
