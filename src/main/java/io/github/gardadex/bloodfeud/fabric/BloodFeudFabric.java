/*
 * Starts the mod on Fabric by passing the loader's common initialisation call straight to
 * BloodFeud.init.
 */
package io.github.gardadex.bloodfeud.fabric;

import io.github.gardadex.bloodfeud.BloodFeud;

import net.fabricmc.api.ModInitializer;

/** Fabric entrypoint. */
public final class BloodFeudFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        BloodFeud.init();
    }
}
