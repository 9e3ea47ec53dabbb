/*
 * Reply wrapper whose data field holds one Counter.
 */
package drarotro.model;

/**
 * A reply that carries a single counter.
 */
public class CounterItem {

    private Counter data;

    public Counter getData() {
        return data;
    }

}
