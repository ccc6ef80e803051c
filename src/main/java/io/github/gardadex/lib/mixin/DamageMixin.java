package io.github.gardadex.lib.mixin;

import io.github.gardadex.lib.ServerEvents;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hands the amount of every hit to {@link ServerEvents#damage}. In damage (method_5643) the despawn
 * counter is reset after the invulnerable, client, dead and fire checks and Fabric's ALLOW_DAMAGE, and
 * before shields, armour and absorption, so the amount changes there.
 */
@Mixin(class_1309.class)
abstract class DamageMixin {
	@ModifyVariable(method = "method_5643",
		at = @At(value = "FIELD", target = "Lnet/minecraft/class_1309;field_6278:I", opcode = Opcodes.PUTFIELD),
		argsOnly = true)
	private float gardadex$damage(float amount, class_1282 source) {
		return ServerEvents.damage((class_1309) (Object) this, source, amount);
	}
}
