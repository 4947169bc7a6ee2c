/*
 * Shows a full-screen hh:mm:ss countdown and runs it on its own thread, one tick per second.
 * Countdown sets the three time fields and running before starting the thread; keyPressed pauses
 * by clearing running and resumes by starting a new thread. When the time reaches zero it vibrates
 * and, if the saved sound setting is on, loops an alarm.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class CountdownCanvas extends Canvas implements Runnable {
    /**
     * Stay at -1 until Countdown sets them from the duration form.
     */
    int hours = -1;
    int minutes = -1;
    int seconds = -1;
    private Font font;
    /**
     * Shared between the UI thread and the countdown thread: keyPressed clears it to pause, and
     * the loop clears it when time runs out.
     */
    boolean running = false;
    private boolean paused = false;
    private Countdown midlet;
    private Thread thread;

    public CountdownCanvas(Countdown midlet) {
        this.midlet = midlet;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    public final void run() {
        this.thread = Thread.currentThread();
        // Each started thread records itself in thread, so after a resume only the newest thread
        // passes the identity check and an older one still sleeping exits.
        while(this.running && this.thread == Thread.currentThread()) {
            this.repaint();

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            // Zero is checked after the sleep, so the display shows 00:00:00 for one second before
            // the alarm starts.
            if (this.hours == 0 && this.minutes == 0 && this.seconds == 0) {
                this.running = false;
                Countdown.display.vibrate(5000);

                // Value 1 is the On entry of the sound choice; the player loops without end
                // because the loop count is -1.
                if (this.midlet.soundSettings.loadSound() == 1) {
                    try {
                        Player player = Manager.createPlayer(this.getClass().getResourceAsStream("/alarm.wav"), "audio/x-wav");
                        player.setLoopCount(-1);
                        player.start();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
                break;
            }

            if (this.minutes == 0 && this.seconds == 0) {
                // Borrow: seconds is set to 60 so the decrement below leaves 59; e.g. 1:00:00
                // becomes 0:59:59 and 0:05:00 becomes 0:04:59.
                this.seconds = 60;
                this.minutes = 59;
                --this.hours;
            } else if (this.seconds == 0) {
                this.seconds = 60;
                --this.minutes;
            }

            --this.seconds;
        }

    }

    protected final void keyPressed(int keyCode) {
        // Fire or key 5 toggles pause
        if (this.getGameAction(keyCode) == 8 || keyCode == 53) {
            if (!this.paused) {
                this.running = false;
                this.paused = true;
                this.repaint();
            } else {
                this.paused = false;
                this.running = true;
                // Resume starts a fresh thread because the earlier run loop exits once running is
                // false.
                new Thread(this).start();
                this.repaint();
            }
        }

        // Key 9 exits
        if (keyCode == 57) {
            this.midlet.notifyDestroyed();
        }

    }

    public final void paint(Graphics graphics) {
        String hoursText = String.valueOf(this.hours);
        String minutesText = String.valueOf(this.minutes);
        String secondsText = String.valueOf(this.seconds);
        // Pads single digits to two, e.g. 5 shows as 05.
        if (this.hours < 10) {
            hoursText = "0" + hoursText;
        }

        if (this.minutes < 10) {
            minutesText = "0" + minutesText;
        }

        if (this.seconds < 10) {
            secondsText = "0" + secondsText;
        }

        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        // 16777215 is 0xFFFFFF, giving white text on the black fill.
        graphics.setColor(16777215);
        String timeText = hoursText + ":" + minutesText + ":" + secondsText;
        // Centers the text: on a screen 176 pixels wide, a string 80 pixels wide starts at 88 - 40
        // = 48.
        int timeX = this.getWidth() / 2 - this.font.stringWidth(timeText) / 2;
        int timeY = this.getHeight() / 2 - this.font.getHeight() / 2;
        graphics.drawString(String.valueOf(timeText), timeX, timeY, 0);
        String pauseText;
        if (!this.paused) {
            pauseText = "Press 5 to Pause.";
        } else {
            pauseText = "Press 5 to Resume.";
        }

        int pauseX = this.getWidth() / 2 - this.font.stringWidth(pauseText) / 2;
        int pauseY = timeY + this.font.getHeight() + 2;
        graphics.drawString(String.valueOf(pauseText), pauseX, pauseY, 0);
        String exitText = "Press 9 to Exit.";
        int exitX = this.getWidth() / 2 - this.font.stringWidth(exitText) / 2;
        int exitY = pauseY + this.font.getHeight() + 4;
        graphics.drawString(String.valueOf(exitText), exitX, exitY, 0);
    }
}
