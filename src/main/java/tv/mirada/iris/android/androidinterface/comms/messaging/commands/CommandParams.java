/*
 * Gson-mapped bag of optional parameters for a messaging command, where each JSON key fills one
 * public field. Every scalar uses a boxed type, so a key absent from the payload leaves its field
 * null rather than 0 or false, and readers must null-check. toString prints the fields in
 * declaration order for logging.
 */
package tv.mirada.iris.android.androidinterface.comms.messaging.commands;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import tv.mirada.iris.android.androidinterface.model.SessionSettings;

/**
 * Package-private, so only classes in the commands package can use it.
 */
class CommandParams {
  @SerializedName("type")
  public String type;

  @SerializedName("pin")
  public String pin;

  @SerializedName("pinId")
  public Integer pinId;

  @SerializedName("block")
  public Boolean block;

  @SerializedName("timeout")
  public Integer timeout;

  @SerializedName("msg")
  public Map<String, String> msg;

  @SerializedName("vod")
  public RemoteVodProgramme vod;

  @SerializedName("pre")
  public Boolean pre;

  @SerializedName("rid")
  public String rid;

  @SerializedName("status")
  public RemotePlaybackStatus status;

  @SerializedName("sid")
  public String sid;

  @SerializedName("eid")
  public String eid;

  @SerializedName("cid")
  public String cid;

  @SerializedName("zapUp")
  public Boolean zapUp;

  @SerializedName("zapDown")
  public Boolean zapDown;

  @SerializedName("zapBack")
  public Boolean zapBack;

  @SerializedName("pinType")
  public String pinType;

  /**
   * The JSON key is key, but the field is named remoteKey.
   */
  @SerializedName("key")
  public String remoteKey;

  @SerializedName("powerStatus")
  public String powerStatus;

  @SerializedName("active")
  public Boolean active;

  @SerializedName("refresh")
  public Boolean refresh;

  /**
   * pur, rec and subscr are read into purchases, recordings and subscriptions.
   */
  @SerializedName("pur")
  public Boolean purchases;

  @SerializedName("rec")
  public Boolean recordings;

  @SerializedName("subscr")
  public Boolean subscriptions;

  @SerializedName("app")
  public String app;

  @SerializedName("appParams")
  public Map<String, String> appParams;

  @SerializedName("profileId")
  public String profileId;


  /**
   * Mapped like the other fields, but toString does not print it.
   */
  @SerializedName("sessionSettings")
  public SessionSettings sessionSettings;

  /**
   * String fields are wrapped in single quotes, except profileId, and a null string prints as
   * 'null'. For example, type zap with pin unset gives CommandParams{type='zap', pin='null',
   * pinId=null, ... profileId=null}.
   */
  @Override public String toString() {
    return "CommandParams{"
        + "type='"
        + type
        + '\''
        + ", pin='"
        + pin
        + '\''
        + ", pinId="
        + pinId
        + ", block="
        + block
        + ", timeout="
        + timeout
        + ", msg="
        + msg
        + ", vod="
        + vod
        + ", pre="
        + pre
        + ", rid='"
        + rid
        + '\''
        + ", status="
        + status
        + ", sid='"
        + sid
        + '\''
        + ", eid='"
        + eid
        + '\''
        + ", cid='"
        + cid
        + '\''
        + ", zapUp="
        + zapUp
        + ", zapDown="
        + zapDown
        + ", zapBack="
        + zapBack
        + ", pinType='"
        + pinType
        + '\''
        + ", remoteKey='"
        + remoteKey
        + '\''
        + ", powerStatus='"
        + powerStatus
        + '\''
        + ", active="
        + active
        + ", refresh="
        + refresh
        + ", purchases="
        + purchases
        + ", recordings="
        + recordings
        + ", subscriptions="
        + subscriptions
        + ", app='"
        + app
        + "', appParams="
        + appParams
        + ", profileId="
        + profileId
        + '}';
  }
}
