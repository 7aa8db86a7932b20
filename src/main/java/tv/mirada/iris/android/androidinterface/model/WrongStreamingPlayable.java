/*
 * Streaming playable that carries an error code and message instead of stream data, passing null
 * for all three parent arguments.
 */
package tv.mirada.iris.android.androidinterface.model;

public class WrongStreamingPlayable extends StreamingPlayable {
   public final int errorCode;
   public final String errorMessage;

   public WrongStreamingPlayable(int errorCode, String errorMessage) {
      super(null, null, null);
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
   }
}
