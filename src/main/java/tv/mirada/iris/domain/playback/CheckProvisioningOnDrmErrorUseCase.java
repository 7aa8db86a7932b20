package tv.mirada.iris.domain.playback;

import tv.mirada.iris.android.androidcomponents.utility.ProvisioningHelper;

/**
 * After a DRM error, checks whether the device is still provisioned by provisioning it again
 * through the helper.
 */
public class CheckProvisioningOnDrmErrorUseCase {

    public final ProvisioningHelper provisioningHelper;

    public CheckProvisioningOnDrmErrorUseCase(ProvisioningHelper provisioningHelper) {
        this.provisioningHelper = provisioningHelper;
    }

    public final void onDrmError(String provisioningId) {
        provisioningHelper.provision(provisioningId, true);
    }
}
