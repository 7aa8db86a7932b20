package tv.iris.logger.model;

import com.google.gson.annotations.SerializedName;

/**
 * The application state sent with a sonda: who the user is, on which device and under which brand.
 * Logger only builds one when every value is present.
 */
public class LogAppState {
    @SerializedName("businessId")
    public final String businessId;
    @SerializedName("businessUnit")
    public final String businessUnit;
    @SerializedName("regionId")
    public final String regionId;
    @SerializedName("inspireHardwareId")
    public final String inspireHardwareId;
    @SerializedName("user")
    public final String user;
    @SerializedName("loginToken")
    public final String loginToken;
    @SerializedName("brand")
    public final String brand;

    public LogAppState(String businessId, String businessUnit, String regionId, String inspireHardwareId,
                       String user, String loginToken, String brand) {
        this.businessId = businessId;
        this.businessUnit = businessUnit;
        this.regionId = regionId;
        this.inspireHardwareId = inspireHardwareId;
        this.user = user;
        this.loginToken = loginToken;
        this.brand = brand;
    }
}
