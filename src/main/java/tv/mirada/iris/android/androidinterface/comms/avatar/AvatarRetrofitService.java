package tv.mirada.iris.android.androidinterface.comms.avatar;

import java.util.List;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.AvatarInfo;
import unnamed.GetRequest;
import unnamed.QueryParams;
import unnamed.RequestHeaders;

public interface AvatarRetrofitService {

    @RequestHeaders({
            "Accept: application/json",
            "User-Agent: Android-Retrofit2",
            "Accept-Charset: utf-8"
    })
    @GetRequest("/user/avatars")
    ApiCall< List< AvatarInfo>> list( @QueryParams Map< String, String> keyValue);

}
