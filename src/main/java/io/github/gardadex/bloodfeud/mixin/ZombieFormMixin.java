/*
 * Stops startUnderWaterConversion at its head for any instance KeepForm.kept reports true; other
 * instances convert as usual.
 */
package io.github.gardadex.bloodfeud.mixin;

import io.github.gardadex.bloodfeud.game.KeepForm;

import net.minecraft.class_1642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Zombies that KeepForm marks as kept skip the underwater conversion. */
@Mixin(class_1642.class)
abstract class ZombieFormMixin {
    @Inject(method = "startUnderWaterConversion", at = @At("HEAD"), cancellable = true)
    private void bloodfeud$keepForm(int conversionTime, CallbackInfo ci) {
        // The double cast passes this mixed-in instance to KeepForm as its target type.
        if (KeepForm.kept((class_1642) (Object) this)) ci.cancel();
    }
}
