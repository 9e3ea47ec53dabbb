/*
 * Defines three enums that name a session callback value, its parameters and its types.
 */
package drarotro.services;

public class PlayerEnums {

    public enum CallBakValues {
        SESSION
    }

    public enum CallBakParams {
        TYPE, POSITION, CONTENT
    }

    public enum CallBakType {
        PREPARE, PLAY, STOP, RESUME, PAUSE, POSITION, POS, DURATION, DUE
    }
}
