/*
 * Mutable holder for a single Command, filled by Countdown when it builds the credits form.
 */
import javax.microedition.lcdui.Command;

public final class CommandHolder {
    public Command command;
}
