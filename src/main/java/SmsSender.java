/*
 * Requests an activation code by SMS on a background thread, reading the selected country and the
 * key from the Activation it was given and reporting the outcome in its instruction item.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable {
    private final Activation activation;

    SmsSender(Activation activation) {
        this.activation = activation;
    }

    public final void run() {
        try {
            String address = "sms://55501";
            // The sent message is shown before sending; a failure below overwrites it in the
            // catch.
            this.activation.instructionItem.setText("Code has been sent please check your sms inbox." +
                    "\nNote: It may take up to 5 minutes before you receive it.");
            // The first address is the default; the country name picks the destination, and Other
            // Nation sends nothing and points the user to a web page instead.
            int selectedIndex = this.activation.countryChoice.getSelectedIndex();
            if (this.activation.countries[selectedIndex].compareTo("United Kingdom") == 0) {
                address = "sms://55501";
            }

            if (this.activation.countries[selectedIndex].compareTo("Australia") == 0) {
                address = "sms://55502";
            }

            if (this.activation.countries[selectedIndex].compareTo("Other Nation") != 0) {
                MessageConnection connection;
                TextMessage message;
                (message = (TextMessage)(connection = (MessageConnection)Connector.open(address)).newMessage("text")).setPayloadText("QSTUFF " + this.activation.activationKeyText);
                System.out.println("QSTUFF " + this.activation.activationKeyText);
                connection.send(message);
            } else {
                this.activation.instructionItem.setText("Please visit http://vendor.example/actcode.php to get an activation code.");
            }
        } catch (Exception e) {
            System.out.println("Activation Error 5");
            System.out.println(e);
            this.activation.instructionItem.setText("Could not send text message please go to http://vendor.example to obtain activation code.");
        }

    }
}
