/*
 * Runs the application: startApp shows a splash for 1.5 seconds, prepares Activation and
 * SoundSettings on the same record store, then shows either the activation form or the main menu.
 * Every screen uses this object as its command listener, and commandAction routes mostly by
 * command label, so the same label on different screens runs the same branch. Choosing Countdown
 * builds a CountdownCanvas and a duration form; Set copies the entered time into the canvas and
 * starts its thread. Sound changes are saved through SoundSettings, which the canvas reads when
 * the countdown ends.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Countdown extends MIDlet implements CommandListener {
    private String appTitle = "Q-Countdown";
    /**
     * Static so CountdownCanvas can vibrate the device through it without holding a reference to
     * it.
     */
    static Display display;
    private Form activationForm;
    private Activation activation;
    /**
     * Mirrors the stored activation flag and decides where Back leads.
     */
    private boolean activated = false;
    private Command backCommand;
    private List mainMenuList;
    private Image countdownIcon;
    private Image creditsIcon;
    private Image offIcon;
    SoundSettings soundSettings;
    private TextField hoursField;
    private TextField minutesField;
    private TextField secondsField;
    private Command setCommand;
    private CountdownCanvas countdownCanvas;

    public Countdown() {
        display = Display.getDisplay(this);
        backCommand = new Command("Back", Command.ITEM, 2);
        this.setCommand = new Command("Set", Command.ITEM, 2);

        try {
            this.countdownIcon = Image.createImage("/Q-Countdown.png");
            this.creditsIcon = Image.createImage("/credits.png");
            this.offIcon = Image.createImage("/off.png");
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }

    }

    public void displayTimeForm() {
        Form form = new Form("Countdown Duration");
        form.addCommand(this.setCommand);
        form.setCommandListener(this);
        // Each field takes at most two characters, so each part of the time is entered as up to
        // two digits.
        this.hoursField = new TextField("Hours:  ", "", 2, TextField.NUMERIC);
        this.minutesField = new TextField("Minutes:", "", 2, TextField.NUMERIC);
        this.secondsField = new TextField("Seconds:", "", 2, TextField.NUMERIC);
        form.append(this.hoursField);
        form.append(this.minutesField);
        form.append(this.secondsField);
        display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        String label = command.getLabel();
        // These checks are independent ifs rather than a chain, so each one is tested for every
        // command; the labels compared here must match those created in Activation and elsewhere.
        if (label.equals("Set")) {
            String hoursText = this.hoursField.getString();
            String minutesText = this.minutesField.getString();
            String secondsText = this.secondsField.getString();
            // An empty field counts as zero, so leaving all three blank gives 00:00:00, which the
            // canvas ends on its first tick.
            this.countdownCanvas.hours = hoursText.length() == 0 ? 0 : Integer.parseInt(hoursText);
            this.countdownCanvas.minutes = minutesText.length() == 0 ? 0 : Integer.parseInt(minutesText);
            this.countdownCanvas.seconds = secondsText.length() == 0 ? 0 : Integer.parseInt(secondsText);
            display.setCurrent(this.countdownCanvas);
            // running must be true before the thread starts, since the canvas loop exits at once
            // when it is false.
            this.countdownCanvas.running = true;
            new Thread(this.countdownCanvas).start();
        }

        if (label.equals("Exit")) {
            this.destroyApp(true);
        }

        // Back appears on the country form, the credits form and the countdown canvas; before
        // activation it returns to the activation form and clears codeRequested so the next Get
        // Code shows the country form again.
        if (label.equals("Back")) {
            if (!this.activated) {
                this.activation.codeRequested = false;
                display.setCurrent(this.activationForm);
            } else {
                this.MainMenu();
            }
        }

        // submitCode persists the flag; the local activated field is updated too so later Back
        // commands lead to the main menu.
        if (label.equals("Submit Code") && this.activation.submitCode()) {
            this.MainMenu();
            this.activated = true;
        }

        // Two-step flow: the first Get Code shows the country form and marks the request, the
        // second (from that form) sends the SMS request and returns to the activation form.
        if (label.equals("Get Code")) {
            if (!this.activation.codeRequested) {
                Form countryForm;
                (countryForm = this.activation.createCountryForm()).setCommandListener(this);
                display.setCurrent(countryForm);
                this.activation.codeRequested = true;
            } else {
                this.activation.sendCodeRequest();
                this.activation.codeRequested = false;
                display.setCurrent(this.activationForm);
            }
        }

        // Compared by identity, not label; this line dereferences soundSettings for every command,
        // so it must be set before any screen gets this listener.
        if (command == this.soundSettings.saveCommand) {
            int soundIndex = this.soundSettings.soundChoice.getSelectedIndex();
            this.soundSettings.saveSound(soundIndex);
            this.MainMenu();
        }

        // mainMenuList is rebuilt on each MainMenu call, so this matches only the current list;
        // the indexes follow the append order in MainMenu.
        if (displayable.equals(this.mainMenuList) && command == List.SELECT_COMMAND) {
            int selectedIndex = ((List) displayable).getSelectedIndex();
            if (selectedIndex == 0) {
                this.countdownCanvas = new CountdownCanvas(this);
                this.countdownCanvas.setCommandListener(this);
                this.countdownCanvas.addCommand(backCommand);
                // The canvas is shown and then at once replaced by the duration form; Set later
                // makes it current again.
                display.setCurrent(this.countdownCanvas);
                this.displayTimeForm();
            } else if (selectedIndex == 1) {
                CommandHolder holder = new CommandHolder();
                String year = "2010";
                String version = "1.0";
                Form creditsForm = new Form("");
                holder.command = new Command("Back", Command.ITEM, 1);
                creditsForm.append(new StringItem("", this.appTitle + " Version " + version + "\n\nDeveloper: Jane Example\nWebsite: http://www.vendor.example\n©" + year + " vendor.example"));
                creditsForm.addCommand(holder.command);
                creditsForm.setCommandListener(this);
                display.setCurrent(creditsForm);
            } else if (selectedIndex == 2) {
                this.destroyApp(true);
            } else if (selectedIndex == 3) {
                display.setCurrent(this.soundSettings.settingsForm);
            }
        }

    }

    /**
     * Builds a fresh implicit list each time, so the selection starts at the first entry; the
     * order of the four appends fixes the indexes commandAction tests.
     */
    public void MainMenu() {
        this.mainMenuList = new List("Q-Countdown", List.IMPLICIT);
        this.mainMenuList.append("Countdown", this.countdownIcon);
        this.mainMenuList.append("Credits", this.creditsIcon);
        this.mainMenuList.append("Exit", this.offIcon);
        this.mainMenuList.append("Sound", null);
        this.mainMenuList.setCommandListener(this);
        display.setCurrent(this.mainMenuList);
    }

    public void startApp() {
        SplashCanvas splash = new SplashCanvas();

        try {
            display.setCurrent(splash);
            Thread.sleep(1500L);
        } catch (Exception e) {
            System.out.println(e);
        }

        this.activation = new Activation(this.appTitle);
        this.activation.initialize();
        // Created after initialize so that on a first run record 3 already exists when
        // SoundSettings reads it.
        this.soundSettings = new SoundSettings(this.appTitle);
        this.soundSettings.settingsForm.setCommandListener(this);
        this.activated = this.activation.isActivated();
        if (!this.activated) {
            this.activationForm = this.activation.createActivationForm();
            this.activationForm.setCommandListener(this);
            display.setCurrent(this.activationForm);

            try {
                String platform;
                // Focus moves to the code field except where the platform property starts with
                // Nokia; a missing property throws inside the try and is ignored.
                if (!(platform = System.getProperty("microedition.platform")).startsWith("Nokia")) {
                    display.setCurrentItem(this.activation.codeField);
                }
            } catch (Exception e) {
            }
        } else {
            this.MainMenu();
        }

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Used by both the Exit command and the Exit menu entry to end the MIDlet.
        this.notifyDestroyed();
    }
}
