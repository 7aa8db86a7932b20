package tv.iris.logger;

/**
 * Whose sonda (remote logging) status is followed: the signed-in user's or the set-top box's.
 */
public enum SondaType {
    USER,
    STB
}
