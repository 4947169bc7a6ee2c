// Stand-in for the JSR-120 Wireless Messaging API, which no registry serves: only what SmsSender uses.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
