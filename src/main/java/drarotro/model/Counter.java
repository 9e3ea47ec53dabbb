/*
 * One class serves as the list reply (data), a single counter, its nested user record (stat) and
 * the start request, so each use fills only some of the fields.
 */
package drarotro.model;

/**
 * A counter (a timer the user starts). stat is the user's record of it, whose record_start is the
 * start time in milliseconds. As a request it carries only the id and the new start time.
 */
public class Counter {

    private Counter[] data;
    private String counter_id;
    private String counter_name;
    /**
     * Boxed, so a counter with no recorded start leaves this null.
     */
    private Long record_start;
    /**
     * The nested record is itself a Counter, so its record_start is read through getStat().
     */
    private Counter stat;

    public Counter[] getData() {
        return data;
    }

    public String getCounter_id() {
        return counter_id;
    }

    public void setCounter_id(String counter_id) {
        this.counter_id = counter_id;
    }

    public String getCounter_name() {
        return counter_name;
    }

    public Long getRecord_start() {
        return record_start;
    }

    public void setRecord_start(Long record_start) {
        this.record_start = record_start;
    }

    public Counter getStat() {
        return stat;
    }

    public void setStat(Counter stat) {
        this.stat = stat;
    }

}
