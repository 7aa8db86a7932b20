package tv.mirada.iris.android.androidcomponents.player;

import tv.mirada.iris.android.androidinterface.util.DataDeobfuscatorImpl;

/**
 * Gives the DRM licence requests their master token, which the app keeps hidden behind its data
 * deobfuscator.
 */
public class MasterTokenProviderImpl {

    public final DataDeobfuscatorImpl dataDeobfuscator;

    public MasterTokenProviderImpl(DataDeobfuscatorImpl dataDeobfuscator) {
        this.dataDeobfuscator = dataDeobfuscator;
    }
}
