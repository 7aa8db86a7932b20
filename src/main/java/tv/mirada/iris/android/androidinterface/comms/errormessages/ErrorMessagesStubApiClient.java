/*
 * Implements the error messages data source without any network access. init and setBaseUrl do
 * nothing. fetchMessages returns a Result with no error and a new empty map on each call, so
 * callers see success with no messages.
 */
package tv.mirada.iris.android.androidinterface.comms.errormessages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.service.ErrorMessagesService;

public class ErrorMessagesStubApiClient implements ErrorMessagesService.ErrorMessagesDataSource {
  @Override public void init() {
  }

  @Override public void setBaseUrl(String baseUrl) {
  }

  @Override public Result fetchMessages(String controlVersion) {
    ConcurrentHashMap<String, Map<String, String>> messagesPerLanguage = new ConcurrentHashMap<>();
    return new Result(null, messagesPerLanguage);
  }
}
