/*
 * Gson shape of the messages list reply: an error code, a message, a version and a list of
 * entries, each with a target, a code and its per-language texts.
 */
package tv.mirada.iris.android.androidinterface.comms.errormessages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorMessagesResponseDto {
  @SerializedName("err")
  int error;
  @SerializedName("msg")
  String message;
  @SerializedName("ver")
  int version;
  @SerializedName("messageList")
  List<MessageList> messages;

  /**
   * msgCode becomes the outer key of the map built in ErrorMessagesApiClient.parseResponse.
   */
  public class MessageList {
    @SerializedName("target")
    String target;
    @SerializedName("msgCode")
    String errorKey;
    @SerializedName("loc")
    List<MessageLoc> locList;

    /**
     * lang and mes become the key and the value of that code's inner map.
     */
    public class MessageLoc {
      @SerializedName("lang")
      String language;
      @SerializedName("mes")
      String message;
    }
  }
}
