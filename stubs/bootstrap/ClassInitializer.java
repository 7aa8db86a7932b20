/*
 * Stand-in for the native-code loader that the app ships outside its sources: it would bind the
 * native methods of the class handed to it. The native library is absent here, so the class just
 * loads and its native methods stay unbound (a call to one throws UnsatisfiedLinkError).
 */
package bootstrap;

public final class ClassInitializer {

    private ClassInitializer() {
    }

    public static void onInitialize(Class<?> type) {
    }
}
