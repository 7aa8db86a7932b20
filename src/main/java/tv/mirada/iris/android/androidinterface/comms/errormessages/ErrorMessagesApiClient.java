/*
 * Fetches localized error message texts over HTTP and turns them into a Result. init or setBaseUrl
 * builds the Retrofit service through the shared factory. fetchMessages then makes one blocking
 * call with the value of languageProvider.getUpperCase() and the fixed target ANDROID.
 * parseResponse folds the response body into a map from message code to per-language text.
 */
package tv.mirada.iris.android.androidinterface.comms.errormessages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Response;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.service.ErrorMessagesService;
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider;
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl;
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory;

public class ErrorMessagesApiClient implements ErrorMessagesService.ErrorMessagesDataSource {
  public final RetrofitServiceFactory serviceFactory;
  public final Iso3CodeLanguageProvider languageProvider;
  /**
   * Volatile so that a service replaced by setBaseUrl on one thread is seen by fetchMessages on
   * another; it stays null until init or setBaseUrl runs.
   */
  public volatile MessagesListRetrofitService messagesService;

  public ErrorMessagesApiClient(Iso3CodeLanguageProviderImpl languageProvider,
      RetrofitServiceFactory serviceFactory) {
    this.serviceFactory = serviceFactory;
    this.languageProvider = languageProvider;
  }

  @Override public void init() {
    messagesService = (MessagesListRetrofitService) serviceFactory.createService();
  }

  /**
   * The factory's base URL is changed first, so the service is rebuilt only after that change; the
   * cast requires the factory to return a MessagesListRetrofitService.
   */
  @Override public void setBaseUrl(String baseUrl) {
    serviceFactory.baseUrl = baseUrl;
    messagesService = (MessagesListRetrofitService) serviceFactory.createService();
  }

  /**
   * execute() blocks the calling thread. Any Throwable, including the null service before init or
   * a network failure, becomes GENERIC_ERROR with no data.
   */
  @Override public Result fetchMessages(String controlVersion) {
    try {
      return parseResponse(messagesService
          .list(Collections.emptyMap(), languageProvider.getUpperCase(), "ANDROID", controlVersion)
          .execute());
    } catch (Throwable throwable) {
      return new Result(ErrorMessagesService.ErrorMessagesError.GENERIC_ERROR, null);
    }
  }

  /**
   * A status outside 200..299 gives GENERIC_ERROR. Otherwise the Result has no error, and its map
   * is filled in place after the Result is built, so a null body leaves it empty. For example,
   * code E1 with en and fr entries yields {E1={en=..., fr=...}}. A repeated code or language keeps
   * the last one read.
   */
  public Result parseResponse(Response httpResponse) {
    if (!httpResponse.isSuccessful()) {
      return new Result(ErrorMessagesService.ErrorMessagesError.GENERIC_ERROR, null);
    }
    ConcurrentHashMap<String, Map<String, String>> messagesPerLanguage = new ConcurrentHashMap<>();
    Result data = new Result(null, messagesPerLanguage);
    ErrorMessagesResponseDto dto = (ErrorMessagesResponseDto) httpResponse.body();
    if (dto == null) {
      return data;
    }
    for (ErrorMessagesResponseDto.MessageList m : dto.messages) {
      Map<String, String> messages = new HashMap<>();
      for (ErrorMessagesResponseDto.MessageList.MessageLoc loc : m.locList) {
        messages.put(loc.language, loc.message);
      }
      messagesPerLanguage.put(m.errorKey, messages);
    }
    return data;
  }
}
