/*
 * Implements the Kotlin session interface from Java. Each of its three token methods throws before
 * any Call is built, so the caller sees the failure at the method call itself and never reaches
 * execute() or enqueue().
 */
package tv.mirada.iris.android.androidinterface.comms.user;

import java.util.Map;

import retrofit2.Call;

/**
 * Stands in while no base URL is set. Every call throws UnsupportedOperationException and sends
 * nothing.
 */
public class SessionRetrofitServiceStub implements SessionRetrofitService
{
    /**
     * Every argument is ignored, including the password, and the parameter order mirrors the
     * Kotlin declaration.
     */
    @Override
    public Call<AuthResponseDto> loginWithPasswordCall(final Map<String, String> params, final String grantType,
            final String password, final String userProfileScope, final String username)
    {
        throw new UnsupportedOperationException("No session service");
    }

    @Override
    public Call<AuthResponseDto> loginWithCodesCall(final Map<String, String> params, final String deviceUid,
            final String code, final String grantType, final String userProfileScope)
    {
        throw new UnsupportedOperationException("No session service");
    }

    @Override
    public Call<AuthResponseDto> refreshTokenCall(final Map<String, String> params, final String grantType,
            final String refreshToken, final String userProfileScope)
    {
        throw new UnsupportedOperationException("No session service");
    }
}
