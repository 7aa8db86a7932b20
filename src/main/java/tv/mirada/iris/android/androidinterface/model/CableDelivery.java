package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

/**
 * DVB-C tuning parameters of a TV input channel.
 */
public class CableDelivery implements Serializable {

    public final int networkId;
    public final int frequency;
    public final int symbolRate;
    public final Modulation modulation;

    public CableDelivery(int networkId, int frequency, int symbolRate, Modulation modulation) {
        this.networkId = networkId;
        this.frequency = frequency;
        this.symbolRate = symbolRate;
        this.modulation = modulation;
    }

    /**
     * Stored and restored by constant name.
     */
    public enum Modulation {
        QAM16, QAM32, QAM64, QAM128, QAM256
    }
}
