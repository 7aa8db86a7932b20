package tv.mirada.iris.android.androidinterface.comms.operatorinvoice;

/**
 * Retrofit definition of the operator invoice API. OperatorInvoiceApiClient only builds it and
 * sends no request yet, so it declares no endpoint.
 */
public interface OperatorInvoiceRetrofitService {
}
