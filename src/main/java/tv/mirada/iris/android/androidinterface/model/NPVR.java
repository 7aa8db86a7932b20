package tv.mirada.iris.android.androidinterface.model;

/**
 * A network recorder: recordings are kept by the platform rather than on a box.
 */
public class NPVR extends PVR {
}
