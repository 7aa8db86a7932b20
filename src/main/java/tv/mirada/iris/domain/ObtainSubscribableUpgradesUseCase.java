/*
 * Builds the list of packages a user can upgrade to from the package types that the subscriptions
 * service returns. BROADCAST packages come first, then the packages of the first other type whose
 * names are not already present. Both public queries (active subscriptions and DNP subscriptions)
 * share buildUpgradeList and pass a failure's SubscriptionsError through unchanged.
 */
package tv.mirada.iris.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError;
import tv.mirada.iris.android.androidinterface.model.SubscriptionType;
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage;
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackageType;
import tv.mirada.iris.android.androidinterface.service.SubscriptionsRepository;
import tv.mirada.iris.android.androidinterface.service.SubscriptionsService;

public class ObtainSubscribableUpgradesUseCase {

    public final SubscriptionsRepository subscriptionsRepository;

    public ObtainSubscribableUpgradesUseCase(SubscriptionsService subscriptionsService) {
        subscriptionsRepository = subscriptionsService;
    }

    /**
     * Matching is by name only. A package added from the array counts as existing for the later
     * entries, so repeats inside the array are dropped too. Example: result [B, C] plus array [A,
     * B] gives [B, C, A].
     */
    public static void addUniquePackages(ArrayList<OperatorPackage> operatorResult, OperatorPackage[] operatorPackages) {
        for (OperatorPackage operatorPackage : operatorPackages) {
            boolean is_unique = true;

            for (OperatorPackage existing : operatorResult) {
                if (operatorPackage.name.equals(existing.name)) {
                    is_unique = false;
                    break;
                }
            }
            if (is_unique) {
                operatorResult.add(operatorPackage);
            }
        }
    }

    public static ArrayList<OperatorPackage> buildUpgradeList(List<OperatorPackageType> packageTypeList) {
        ArrayList<OperatorPackage> operatorResult = new ArrayList<>();

        for (OperatorPackageType package_type : packageTypeList) {
            if (package_type.name.equals("BROADCAST")) {
                // BROADCAST packages are added without a duplicate check.
                Collections.addAll(operatorResult, package_type.packages);
                // This removes the entry from the caller's list. Breaking straight after the
                // removal keeps the for-each iterator from being advanced over the changed list,
                // and it also leaves the BROADCAST type out of the loop below.
                packageTypeList.remove(package_type);
                break;
            }
        }

        // Only the first remaining package type is merged in.
        for (OperatorPackageType package_type : packageTypeList) {
            addUniquePackages(operatorResult, package_type.packages);
            break;
        }

        return operatorResult;
    }

    public final Result getSubscribableUpgrades() {
        Result operatorPackagesReq = subscriptionsRepository.fetchActiveSubscriptions();
        if (operatorPackagesReq.isSuccess()) {
            // On success, the value must be a List of OperatorPackageType; on failure, the error
            // must be a SubscriptionsError, or the casts throw.
            return new Result<>(null, buildUpgradeList((List) operatorPackagesReq.value));
        }
        return new Result<>((SubscriptionsError) operatorPackagesReq.error, null);
    }

    public final Result<SubscriptionsError, List<OperatorPackage>> getDnpUpgrades() {
        Result operatorPackagesReq = subscriptionsRepository.fetchSubscriptionsByType(SubscriptionType.DNP);
        if (operatorPackagesReq.isSuccess()) {
            return new Result<>(null, buildUpgradeList((List) operatorPackagesReq.value));
        }
        return new Result<>((SubscriptionsError) operatorPackagesReq.error, null);
    }
}
