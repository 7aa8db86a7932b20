package tv.iris.logger.model;

/**
 * Collects the values of a LogAppState one by one; any of them may still be null.
 */
public class LogAppStateBuilder {
    public String businessId;
    public String businessUnit;
    public String regionId;
    public String inspireHardwareId;
    public String user;
    public String loginToken;
    public String brand;
}
