/*
 * Saves what field_14007.method_8320 returns for the position as destroyBlock starts, then reads
 * it back when the method returns. Only when the result is true is that saved state passed to
 * WorkHooks.broke with the player, the world and pos.method_10062(). The capture must happen
 * before the block is removed, and the two injections share one per-instance field.
 */
package io.github.gardadex.bloodfeud.mixin;

import io.github.gardadex.bloodfeud.game.WorkHooks;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports successful player block breaks, with the state that was broken, to the gameplay layer. */
@Mixin(class_3225.class)
abstract class PlayerBreakMixin {
    @Shadow @Final protected class_3222 field_14008;
    @Shadow protected class_3218 field_14007;

    /**
     * Holds the state only between the two injections and is null outside a destroyBlock call.
     */
    @Unique private class_2680 bloodfeud$was;

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void bloodfeud$before(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        bloodfeud$was = this.field_14007.method_8320(pos);
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void bloodfeud$after(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        class_2680 was = this.bloodfeud$was;
        // Cleared before the check, so a state saved for a failed break never carries into a later
        // call.
        this.bloodfeud$was = null;
        if (Boolean.TRUE.equals(cir.getReturnValue()) && was != null) {
            WorkHooks.broke(this.field_14008, this.field_14007, pos.method_10062(), was);
        }
    }
}
