/*
 * Sends user, login and subscriber requests through a Retrofit service and turns each HTTP
 * response into a UserResult. Every request method except logout runs its call synchronously
 * inside a try block, so any thrown error becomes an error result rather than an exception. logout
 * instead queues its call and answers at once. The to...Result methods share one decision order. A
 * non-2xx response goes to parseError, a 2xx response with no body becomes a generic error, and a
 * nonzero IRIS error field becomes an error result. Only a zero code is converted into a domain
 * response. init or setBaseUrl must run before any request, because the service field starts
 * unset.
 */
package tv.mirada.iris.android.androidinterface.comms.user;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.iris.logger.comms.SondaStatusParser;
import tv.iris.logger.model.SondaStatus;
import tv.iris.logger.utils.TextUtils;
import tv.mirada.iris.android.androidinterface.comms.GenericResponse;
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto;
import tv.mirada.iris.android.androidinterface.comms.LoginRequester;
import tv.mirada.iris.android.androidinterface.comms.LoginResponse;
import tv.mirada.iris.android.androidinterface.comms.ParseException;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.SubscriberResponse;
import tv.mirada.iris.android.androidinterface.comms.UpdateUserResponse;
import tv.mirada.iris.android.androidinterface.comms.UserResponse;
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings;
import tv.mirada.iris.android.androidinterface.model.Subscriber;
import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory;
import tv.mirada.iris.android.androidinterface.service.UserService;

/**
 * Coordinates {@link UserRetrofitService} with {@link UserResult} for {@link UserService}.
 * Parses the API DTOs into domain models.
 */
public class UserApiClient implements UserService.UserDataSource, LoginRequester
{
    public final RetrofitServiceFactory retrofitServiceFactory;
    /**
     * Headers sent unchanged with every request; this class only reads the map, so it holds
     * whatever other code puts there.
     */
    public final ConcurrentHashMap headers;
    /**
     * Starts as this instance. authenticate, refreshLogin, fetchUserProfile and isLogoutAllowed go
     * through it, so replacing it redirects those calls, while login, relogin and logout here
     * still run directly.
     */
    public LoginRequester loginRequester;
    public final PlatformConnectionSettings platformSettings;

    /**
     * Null until init or setBaseUrl creates it; a request made earlier fails inside its try block
     * and returns an error result.
     */
    public UserRetrofitService retrofitService;

    public UserApiClient(final RetrofitServiceFactory retrofitServiceFactory, final PlatformConnectionSettings platformSettings)
    {
        this.retrofitServiceFactory = retrofitServiceFactory;
        this.headers = new ConcurrentHashMap();
        this.loginRequester = this;
        this.platformSettings = platformSettings;
    }

    /**
     * Parses the error response body to get the IRIS error.
     * @param response The HTTP error response to be parsed.
     * @return The parsed error.
     */
    public final Result parseError(final Response response)
    {
        // The HTTP status is read first, so it is reported even when the body cannot be parsed.
        final int httpStatusCode = response.code();
        final ResponseBody responseBody = response.errorBody();
        short irisStatusCode;
        try
        {
            final Gson gson = new Gson();
            final String stringResponseBody = responseBody.string();
            // Gson returns null for an empty string, so a blank body ends in the catch below, just
            // as a missing or malformed one does.
            final UserResponseDto errorDto = gson.fromJson(
                    stringResponseBody == null ? "" : stringResponseBody, UserResponseDto.class);
            irisStatusCode = errorDto.error;
        }
        catch (final Throwable ignored)
        {
            // -1 marks that no IRIS code could be read; the result still carries the HTTP status.
            irisStatusCode = -1;
        }
        return new UserResult(irisStatusCode, httpStatusCode);
    }

    /**
     * Used for calls whose success has no payload: a zero IRIS code yields an empty
     * GenericResponse.
     */
    public final UserResult toGenericResult(final Response<GenericResponseDto> response)
    {
        if (response.isSuccessful())
        {
            if (response.body() != null)
            {
                final GenericResponseDto responseDto = response.body();
                final short irisStatusCode = responseDto.error;
                // A 2xx reply can still carry a backend error. For example, HTTP 200 with error 5
                // gives an error result holding 5 and 200.
                if (irisStatusCode != 0)
                {
                    return new UserResult(irisStatusCode, response.code());
                }
                else
                {
                    return new UserResult(response.code(), new GenericResponse());
                }
            }
            else
            {
                // A 2xx reply without a body has nothing to check, so it is reported as a generic
                // error.
                return new UserResult(response.code(), UserError.GENERIC_ERROR);
            }
        }
        else
        {
            return (UserResult) parseError(response);
        }
    }

    /**
     * Builds the same UserResponse as toUserResult and wraps it as a login response with the
     * session token added.
     */
    public final UserResult toLoginResult(final Response<UserResponseDto> response) throws ParseException
    {
        if (response.isSuccessful())
        {
            if (response.body() != null)
            {
                final UserResponseDto responseDto = response.body();
                final short irisStatusCode = responseDto.error;
                if (irisStatusCode != 0)
                {
                    return new UserResult(irisStatusCode, response.code());
                }
                else
                {
                    final UserResponse userResponse = toUserResponse(responseDto);
                    final LoginResponse loginResponse = new LoginResponse(userResponse);
                    loginResponse.userSessionToken = responseDto.userSessionToken;
                    return new UserResult(response.code(), loginResponse);
                }
            }
            else
            {
                return new UserResult(response.code(), UserError.GENERIC_ERROR);
            }
        }
        else
        {
            return (UserResult) parseError(response);
        }
    }

    public final UserResult toSubscriberResult(final Response<SubscriberResponseDto> response) throws ParseException
    {
        if (response.isSuccessful())
        {
            if (response.body() != null)
            {
                final SubscriberResponseDto responseDto = response.body();
                final short irisStatusCode = responseDto.error;
                if (irisStatusCode != 0)
                {
                    return new UserResult(irisStatusCode, response.code());
                }
                else
                {
                    new UserResponseParser(platformSettings);
                    final SubscriberResponse subscriberResponse = new SubscriberResponse();
                    final Subscriber subscriber = new Subscriber();
                    try
                    {
                        subscriber.subscriberId = responseDto.subscriberId;
                        subscriber.pin = responseDto.pin;
                        subscriber.lastModified = responseDto.lastModified;
                        // The profile is kept only when it is present and not the literal text
                        // (null); parsing and re-serializing it rejects text that is not a JSON
                        // object.
                        if (!TextUtils.isEmpty(responseDto.profile) && !"(null)".equals(responseDto.profile))
                        {
                            subscriber.profile = new JSONObject(responseDto.profile).toString();
                        }
                        subscriber.zipCode = responseDto.zipCode;
                        subscriber.purchaseNeedsPIN = responseDto.purchaseNeedsPIN;
                        subscriber.createProfilePinRequired = responseDto.createProfilePinRequired;
                        subscriber.usage = responseDto.usage;
                        subscriber.type = responseDto.type;
                        subscriber.region = responseDto.region;
                        subscriber.ottRemaining = responseDto.ottRemaining;
                        subscriber.ottCooldown = responseDto.ottCooldown;
                        subscriber.maxOTTDevices = responseDto.maxOTTDevices;
                    }
                    catch (final Throwable error)
                    {
                        // Any failure while copying, including malformed profile JSON, is rethrown
                        // as the package's ParseException with the cause kept.
                        throw new ParseException("user-response-parser Failed to parse subscriber response", error);
                    }
                    subscriberResponse.subscriber = subscriber;
                    return new UserResult(response.code(), subscriberResponse);
                }
            }
            else
            {
                return new UserResult(response.code(), UserError.GENERIC_ERROR);
            }
        }
        else
        {
            return (UserResult) parseError(response);
        }
    }

    /**
     * Only the new lastModified time is taken from a successful update reply.
     */
    public final UserResult toUpdateUserResult(
            final Response<UserResponseDto> response) throws java.text.ParseException
    {
        if (response.isSuccessful())
        {
            if (response.body() != null)
            {
                final UserResponseDto responseDto = response.body();
                final short irisStatusCode = responseDto.error;
                if (irisStatusCode != 0)
                {
                    return new UserResult(irisStatusCode, response.code());
                }
                else
                {
                    new UserResponseParser(platformSettings);
                    // The pattern quotes Z as a literal, so the text is read in the device's
                    // default time zone. normalizeTimestamp pads the fraction first, so .5 is read
                    // as 500 ms rather than 5 ms.
                    final Date lastModified = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                            .parse(UserResponseParser.normalizeTimestamp(responseDto.lastModified));
                    final UpdateUserResponse updateUserResponse = new UpdateUserResponse();
                    updateUserResponse.lastModified = lastModified;
                    return new UserResult(response.code(), updateUserResponse);
                }
            }
            else
            {
                return new UserResult(response.code(), UserError.GENERIC_ERROR);
            }
        }
        else
        {
            return (UserResult) parseError(response);
        }
    }

    /**
     * Used for plain user fetches; success carries the UserResponse without a session token.
     */
    public final UserResult toUserResult(final Response<UserResponseDto> response)
            throws ParseException
    {
        if (response.isSuccessful())
        {
            if (response.body() != null)
            {
                final UserResponseDto responseDto = response.body();
                final short irisStatusCode = responseDto.error;
                if (irisStatusCode != 0)
                {
                    return new UserResult(irisStatusCode, response.code());
                }
                else
                {
                    final UserResponse userResponse = toUserResponse(responseDto);
                    return new UserResult(response.code(), userResponse);
                }
            }
            else
            {
                return new UserResult(response.code(), UserError.GENERIC_ERROR);
            }
        }
        else
        {
            return (UserResult) parseError(response);
        }
    }

    /**
     * Only date and JSON failures become ParseException; a date error in either channel list gets
     * the same lastModified message. Other runtime errors reach the caller's catch.
     */
    public final UserResponse toUserResponse(final UserResponseDto responseDto) throws ParseException
    {
        final UserResponseParser parser = new UserResponseParser(platformSettings);
        final UserResponse response = new UserResponse();
        try
        {
            response.name = responseDto.name;
            response.email = responseDto.email;
            response.mobile = responseDto.mobile;
            // Fixed pattern with Locale.ENGLISH, whereas the channel lists below use the
            // platform's own pattern and time zone through the parser.
            response.lastModified = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                    .parse(UserResponseParser.normalizeTimestamp(responseDto.lastModified));
            response.favourites = parser.toChannelList(responseDto.favourites);
            response.blockedChannels = parser.toChannelList(responseDto.blockedChannels);
            response.subscriberId = responseDto.subscriberId;
            response.profileGroup = responseDto.profileGroup;
            if (!TextUtils.isEmpty(responseDto.profile) && !"(null)".equals(responseDto.profile))
            {
                final JSONObject profileObject = new JSONObject(responseDto.profile);
                response.profile = profileObject;
                // getJSONObject throws JSONException when the entry is not an object, which fails
                // the whole parse; a null parse result leaves sondaStatus at its default.
                if (profileObject.has("sondaStatus"))
                {
                    final JSONObject sondaStatusObject = profileObject.getJSONObject("sondaStatus");
                    final SondaStatus sondaStatus = SondaStatusParser.fromJson(
                            sondaStatusObject.toString());
                    if (null != sondaStatus)
                    {
                        response.sondaStatus = sondaStatus;
                    }
                }
            }
            response.region = responseDto.region;
            response.vip = responseDto.vip;

            // The endpoint is set only when both ept and its dft object exist; toEndpoint can
            // still yield null when the host is empty.
            if (responseDto.endpoint != null)
            {
                if (responseDto.endpoint.defaultEndPoint != null)
                {
                    response.endpoint = UserResponseParser.toEndpoint(responseDto.endpoint.defaultEndPoint);
                }
            }

            // An empty operator list is treated like a missing one and leaves the response's
            // default in place.
            if (responseDto.operatorList != null && responseDto.operatorList.size() > 0)
            {
                response.operatorList = responseDto.operatorList;
            }

            // Features are never null in the result, because a missing list becomes an empty one.
            if (responseDto.features != null)
            {
                response.features = responseDto.features;
            }
            else
            {
                response.features = new ArrayList<String>(0);
            }

            response.skippedProfileCreation = responseDto.skippedProfileCreation;
            response.partition = responseDto.partition;
            response.vip = responseDto.vip;
            // Boxing the primitive means the value here is never null; a missing JSON field
            // arrives as false.
            response.parentalEnabled = Boolean.valueOf(responseDto.parentalEnabled);

            response.usage = responseDto.usage;
            return response;
        }
        catch (final java.text.ParseException exception)
        {
            throw new ParseException("user-response-parser Error parsing user lastModified date");
        }
        catch (final JSONException exception)
        {
            throw new ParseException("user-response-parser Error parsing json");
        }
    }

    @Override
    public final UserResult setParentalEnabled(final User user, final Boolean parentalEnabled)
    {
        // For a user with no lastModified, the epoch is sent as the since date.
        Date sinceDate = user.lastModified;
        if (sinceDate == null)
        {
            sinceDate = new Date(0L);
        }
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.ENGLISH);

        // Formatted in the default time zone with a literal Z suffix, the same way replies are
        // parsed.
        final String lastModified = simpleDateFormat.format(sinceDate);
        try
        {
            // Only parentalEnabled and the since date are sent; the other update fields are passed
            // as null.
            final Response<UserResponseDto> response = retrofitService
                    .update(headers, null, parentalEnabled, null, null, null, lastModified, user.id).execute();
            // toUpdateUserResult may throw java.text.ParseException, which the catch below turns
            // into an error result.
            return toUpdateUserResult(response);
        }
        catch (final Throwable error)
        {
            return new UserResult(error);
        }
    }

    @Override
    public final Result fetchUserProfile(final User activeUser)
    {
        // Delegates to the requester's logout for this user's id; with the default requester, this
        // is the immediate result of logout below.
        return loginRequester.logout(activeUser.id);
    }

    @Override
    public final Result refreshLogin(final User user)
    {
        // With the default requester, this is relogin, which repeats login with the stored
        // credentials.
        return loginRequester.relogin(user);
    }

    @Override
    public final Result authenticate(final String usernameOrEmail, final String password)
    {
        return loginRequester.login(usernameOrEmail, password);
    }

    @Override
    public final Result login(final String usernameOrEmail, final String password)
    {
        try
        {
            // Runs synchronously; a ParseException from toLoginResult and any network error both
            // end in the catch.
            final Response<UserResponseDto> response = retrofitService.login(headers, usernameOrEmail, password).execute();
            return toLoginResult(response);
        }
        catch (final Throwable error)
        {
            return new UserResult(error);
        }
    }

    @Override
    public final void init()
    {
        // Must run before the first request, because every call goes through the service built
        // here.
        retrofitService = (UserRetrofitService) retrofitServiceFactory.createService();
    }

    @Override
    public final UserResult fetchSubscriber(final User user)
    {
        try
        {
            final Response<SubscriberResponseDto> response = retrofitService
                    .getSubscriber(headers, user.id).execute();
            return toSubscriberResult(response);
        }
        catch (final Throwable error)
        {
            return new UserResult(error);
        }
    }

    @Override
    public final Result relogin(final User activeUser)
    {
        // The password comes from secure storage and is paired with the user's username, then
        // follows the same path and error handling as login.
        final String password = AndroidIrisInterface.secureStorage.retrieve("pass");
        return login(activeUser.username, password);
    }

    @Override
    public final void setBaseUrl(final String baseUrl)
    {
        retrofitServiceFactory.baseUrl = baseUrl;
        // The URL is stored on the factory first; the service is then rebuilt and replaces the
        // instance used by later requests.
        retrofitService = (UserRetrofitService) retrofitServiceFactory.createService();
    }

    @Override
    public final UserResult updateSubscriberDetails(final User user, final Integer maxOTTDevices,
            final String subscriberPin,
            final boolean purchaseNeedsPIN, final boolean createProfilePinRequired, final String usage, final String type)
    {
        try
        {
            // Success carries no payload, so the reply goes through toGenericResult.
            final Response<GenericResponseDto> response = retrofitService
                    .updateSubscriber(headers, maxOTTDevices, subscriberPin, purchaseNeedsPIN,
                            createProfilePinRequired, usage, type, user.id).execute();
            return toGenericResult(response);
        }
        catch (final Throwable error)
        {
            return new UserResult(error);
        }
    }

    @Override
    public final boolean isLogoutAllowed()
    {
        // With the default requester, this is canLogout below, which returns true.
        return loginRequester.canLogout();
    }

    @Override
    public final Result fetchUser(final String userId)
    {
        try
        {
            final Response<UserResponseDto> response = retrofitService.get(headers, userId)
                    .execute();
            return toUserResult(response);
        }
        catch (final Throwable error)
        {
            return new UserResult(error);
        }
    }

    @Override
    public final boolean canLogout()
    {
        return true;
    }

    @Override
    public final Result logout(final String userId)
    {
        try
        {
            final Call<GenericResponseDto> call = retrofitService.logout(headers, userId);
            // The call is queued and both callbacks ignore the outcome, so the server's reply has
            // no effect on what this method returns.
            call.enqueue(new Callback<GenericResponseDto>()
            {
                @Override
                public void onFailure(final Call<GenericResponseDto> logoutCall, final Throwable error)
                {
                    // ignored
                }

                @Override
                public void onResponse(final Call<GenericResponseDto> logoutCall,
                        final Response<GenericResponseDto> response)
                {
                    // ignored
                }
            });
            // Success is reported at once with IRIS code 0 and HTTP status 0, before the queued
            // request completes.
            return new UserResult((short) 0, 0);
        }
        catch (final Throwable error)
        {
            return new UserResult(error);
        }
    }
}
