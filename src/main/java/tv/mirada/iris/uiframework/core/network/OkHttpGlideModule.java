/*
 * Registers an OkHttp-backed loader so the image loader fetches ImageUrl values as InputStreams. A
 * preference flag, with a default from AppConfig, chooses between two clients. One is built from a
 * custom SSL context with PermissiveTrustManager and PermissiveHostnameVerifier, and the other
 * uses OkHttp's default TLS setup. Both add NetworkInterceptor and have no OkHttp cache.
 * applyOptions leaves the builder unchanged.
 */
package tv.mirada.iris.uiframework.core.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import unnamed.AppConfig;
import unnamed.ImageLoader;
import unnamed.ImageLoaderBuilder;
import unnamed.ImageLoaderModule;
import unnamed.ImageUrl;
import unnamed.NetworkInterceptor;
import unnamed.OkHttpImageUrlLoader;
import unnamed.PermissiveHostnameVerifier;
import unnamed.PermissiveTrustManager;

public class OkHttpGlideModule implements ImageLoaderModule {

  public static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

  @Override
  public void registerComponents(Context context, ImageLoader glide) {

    SharedPreferences sharedPreferences = context.getSharedPreferences(
      "tv.mirada.preference.tag.SSL_CERTIFICATE_DISABLER",
      Context.MODE_PRIVATE
    );
    // The same string names both the preferences file and the key, and the AppConfig value applies
    // only when the key has never been written.
    boolean disableCertificateAuthentication = sharedPreferences.getBoolean(
      "tv.mirada.preference.tag.SSL_CERTIFICATE_DISABLER",
      AppConfig.instance.sslCertificateCheckDisabled
    );


    OkHttpClient client;

    if (disableCertificateAuthentication) {
      try {

          final X509TrustManager[] MY_TRUST_MANAGER = new X509TrustManager[]{
                  new PermissiveTrustManager()
          };
          SSLContext sslContext = SSLContext.getInstance("SSL");
          // Null key managers mean no client certificate is offered.
          sslContext.init(null, MY_TRUST_MANAGER, new SecureRandom());
          SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
          OkHttpClient.Builder builder = new OkHttpClient.Builder();
          builder.sslSocketFactory(sslSocketFactory, MY_TRUST_MANAGER[0]);
          builder.hostnameVerifier(new PermissiveHostnameVerifier());
          // Setting the cache to null turns off OkHttp's HTTP response cache for this client.
          builder.cache(null);
          builder.addNetworkInterceptor( NetworkInterceptor.INSTANCE );
          client = builder.build();

      } catch (Exception e) {
          // Any setup failure is rethrown unchecked, so registration fails instead of quietly
          // falling back to the default client.
          throw new RuntimeException( e );
      }
    }
    else {
        client = new OkHttpClient.Builder()
                .addNetworkInterceptor( NetworkInterceptor.INSTANCE )
                .cache( null )
                .build();
    }

    // Every ImageUrl request goes through the single client built above.
    glide.register(ImageUrl.class, InputStream.class, new OkHttpImageUrlLoader.Factory(client));

  }

  @Override
  public void applyOptions(Context context, ImageLoaderBuilder builder) {
  }
}
