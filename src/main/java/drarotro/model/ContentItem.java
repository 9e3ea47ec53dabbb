/*
 * Reply wrapper whose data field holds one full Content.
 */
package drarotro.model;

/**
 * A reply that carries a single content.
 */
public class ContentItem {

    private Content data;

    public Content getData() {
        return data;
    }

}
