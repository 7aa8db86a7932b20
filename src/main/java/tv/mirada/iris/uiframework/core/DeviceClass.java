package tv.mirada.iris.uiframework.core;

/**
 * The kind of device the app runs on; its name is the device class reported to the platform.
 */
public enum DeviceClass {
    MOBILE,
    TABLET,
    STB,
    SMARTTV
}
