/*
 * Cancels startFreezeConversion before any of its body runs when KeepForm.kept returns true;
 * otherwise the call proceeds untouched.
 */
package io.github.gardadex.bloodfeud.mixin;

import io.github.gardadex.bloodfeud.game.KeepForm;

import net.minecraft.class_1613;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skeletons that KeepForm marks as kept skip the freeze conversion. */
@Mixin(class_1613.class)
abstract class SkeletonFormMixin {
    @Inject(method = "startFreezeConversion", at = @At("HEAD"), cancellable = true)
    private void bloodfeud$keepForm(int conversionTime, CallbackInfo ci) {
        // Casting through Object lets the mixin hand itself to KeepForm as the target type.
        if (KeepForm.kept((class_1613) (Object) this)) ci.cancel();
    }
}
