/*
 * Declares three nested static enums holding only constants, with no fields, constructors or
 * methods.
 */
package drarotro.service;

public class PlayerEnums {
    public static enum CallBakValues{
        SESSION,
    }
    public static enum CallBakParams{
        TYPE,
        POSITION,
        CONTENT
    }

    /**
     * Ordinals follow declaration order, so PREPARE is 0 and DUE is 8; reordering changes
     * ordinal() values.
     */
    public static enum CallBakType {
        PREPARE,
        PLAY,
        STOP,
        RESUME,
        PAUSE,
        POSITION,
        POS,
        DURATION,
        DUE
    }
}
