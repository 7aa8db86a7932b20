package tv.mirada.iris.android.androidinterface.comms.mosaics;

/**
 * Retrofit definition of the mosaic API. MosaicApiClient only builds it and sends no request yet,
 * so it declares no endpoint.
 */
public interface MosaicRetrofitService {
}
