// Stand-in for Minecraft 1.21.1's PlayerEntity (class_1657): a player, with an inventory and a profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** A player. What it holds and wears lives in its inventory. */
public abstract class class_1657 extends class_1309 {
	private final class_1661 inventory = new class_1661();
	private final GameProfile profile;
	/** currentScreenHandler: the screen the player has open; its own inventory when none. */
	public class_1703 field_7512 = new class_1703();

	protected class_1657(class_1937 world, GameProfile profile) {
		super(class_1299.PLAYER, world);
		this.profile = profile;
		this.uuid = profile.getId();
	}

	/** getInventory */
	public class_1661 method_31548() {
		return inventory;
	}

	/** getGameProfile */
	public GameProfile method_7334() {
		return profile;
	}

	/** isCreative */
	public abstract boolean method_7337();

	@Override
	public class_2561 method_5477() {
		return class_2561.method_43470(profile.getName());
	}

	/** dropItem: throws the stack from the player's eyes; the item entity, or null for an empty stack. */
	public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
		if (stack.method_7960()) return null;
		class_1542 item = new class_1542(world, x, method_23320() - 0.3, z, stack);
		item.setPickupDelay(40);
		world.method_8649(item);
		return item;
	}

	/** sendMessage: to chat, or to the action bar when {@code overlay}. */
	public void method_7353(class_2561 message, boolean overlay) {
	}

	@Override
	public class_1799 method_6118(class_1304 slot) {
		if (slot == class_1304.field_6173) return inventory.getMainHandStack();
		if (slot == class_1304.field_6171) return inventory.offHand.get(0);
		return inventory.field_7548.get(slot.index);
	}

	@Override
	public void method_5673(class_1304 slot, class_1799 stack) {
		if (slot == class_1304.field_6173) inventory.field_7547.set(inventory.selectedSlot, stack);
		else if (slot == class_1304.field_6171) inventory.offHand.set(0, stack);
		else inventory.field_7548.set(slot.index, stack);
	}

	/** attack: a melee hit with what is in hand. */
	public void method_7324(class_1297 target) {
		method_6104(class_1268.field_5808);
		if (target instanceof class_1309 living) living.method_5643(world.method_48963().playerAttack(this), attackDamage());
	}

	/** Everything in the inventory falls where the player stands. */
	protected void dropInventory() {
		for (class_2371<class_1799> list : java.util.List.of(inventory.field_7547, inventory.field_7548, inventory.offHand)) {
			for (int i = 0; i < list.size(); i++) {
				class_1799 stack = list.get(i);
				if (stack.method_7960()) continue;
				list.set(i, class_1799.field_8037);
				class_1542 item = new class_1542(world, x, method_23320() - 0.3, z, stack);
				item.setPickupDelay(40);
				world.method_8649(item);
			}
		}
	}
}
