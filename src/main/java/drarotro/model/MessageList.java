/*
 * Holds messages; the getter returns a new empty array when none were set.
 */
package drarotro.model;

public class MessageList {

    private Message[] messages;

    public Message[] getMessages() {
        return messages == null ? new Message[0] : messages;
    }

    public void setMessages(Message[] messages) {
        this.messages = messages;
    }

}
