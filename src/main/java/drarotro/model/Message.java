/*
 * Models an inbox message as read from the server's JSON; the same class also shapes the list
 * reply, whose data array holds the messages, and welcome builds a local one.
 */
package drarotro.model;

/**
 * An inbox message; the list reply carries them in data. message_state 0 is a new message.
 */
public class Message {

    /**
     * On the outer reply object this holds the rows, each a Message with its own title, body and
     * state.
     */
    private Message[] data;
    private String message_title;
    private String message_body;
    private String message_type;
    private int message_state;
    private String create_at;

    /**
     * The local message shown when the inbox is empty. It has no date, so the list shows a
     * greeting in its place.
     */
    public static Message welcome(String body) {
        // Only title and body are set, so message_state keeps its default 0, which counts as new,
        // and create_at stays null.
        Message message = new Message();
        message.setMessage_title("خوش آمدید");
        message.setMessage_body(body);
        return message;
    }

    public Message[] getData() {
        return data;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage_body() {
        return message_body;
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public int getMessage_state() {
        return message_state;
    }

    public String getCreate_at() {
        return create_at;
    }

}
