/*
 * Starts the client side on Fabric by passing the loader's client initialisation call straight to
 * FeudClient.init, with no other setup here.
 */
package io.github.gardadex.bloodfeud.fabric;

import io.github.gardadex.bloodfeud.client.FeudClient;

import net.fabricmc.api.ClientModInitializer;

/** Fabric client entrypoint. */
public final class BloodFeudFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        FeudClient.init();
    }
}
