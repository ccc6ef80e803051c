// Stand-in for Minecraft 1.21.1's Entity (class_1297): anything that has a place in a world.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

/**
 * An entity: its type, place, facing, command tags, name and fire. Each tick it ages, burns
 * and falls to the ground below it.
 */
public abstract class class_1297 {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final class_1299<?> type;
	protected class_1937 world;
	private final int id = NEXT_ID.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	protected double x;
	protected double y;
	protected double z;
	protected float yaw;
	protected float pitch;
	private final Set<String> commandTags = new LinkedHashSet<>();
	private class_2561 customName;
	private boolean customNameVisible;
	private boolean removed;
	protected int fireTicks;
	protected boolean onGround;
	protected boolean sneaking;
	protected boolean sprinting;
	/** timeUntilRegen: ticks left in which further damage is reduced. */
	public int field_6008;
	/** age: ticks this entity has lived. */
	public int field_6012;
	/** fallDistance: blocks fallen since last on the ground. */
	public float field_6017;

	protected class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
	}

	/** One tick of life: age, fire and falling. */
	public void method_5773() {
		field_6012++;
		if (field_6008 > 0) field_6008--;
		if (fireTicks > 0) {
			if (method_5753() || method_5799()) {
				fireTicks = 0;
			} else {
				if (fireTicks % 20 == 0) burn();
				fireTicks--;
			}
		}
		if (hasGravity()) fall();
	}

	/** What the fire does each second; only living entities are hurt by it. */
	protected void burn() {
	}

	protected boolean hasGravity() {
		return true;
	}

	/** Drops toward the block below at half a block a tick (slower in water); landing ends the fall. */
	protected void fall() {
		class_2338 below = class_2338.method_49637(x, y - 1e-3, z);
		if (world.method_8320(below).method_51366() || y <= world.method_31607()) {
			if (!onGround) onLanding(field_6017);
			onGround = true;
			field_6017 = 0;
			return;
		}
		onGround = false;
		boolean wet = method_5799();
		double to = y - (wet ? 0.1 : 0.5);
		class_2338 at = class_2338.method_49637(x, to, z);
		if (world.method_8320(at).method_51366()) to = at.method_10264() + 1;
		field_6017 = wet ? 0 : field_6017 + (float) (y - to);
		method_5814(x, to, z);
	}

	/** Called as the entity lands, with the distance it fell. */
	protected void onLanding(float distance) {
	}

	/** setPosition */
	public void method_5814(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** getWidth: the box's width, scaled for living entities. */
	public float method_17681() {
		return method_18377(method_18376()).width();
	}

	/** getHeight */
	public float method_17682() {
		return method_18377(method_18376()).height();
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	/** isInSneakingPose */
	public boolean method_18276() {
		return sneaking;
	}

	/** getPose */
	public class_4050 method_18376() {
		return sneaking ? class_4050.field_18081 : class_4050.field_18076;
	}

	/** getDimensions */
	public class_4048 method_18377(class_4050 pose) {
		class_4048 d = type.dimensions();
		return pose == class_4050.field_18081 ? new class_4048(d.width(), d.height() * 0.83f) : d;
	}

	/** getPos */
	public class_243 method_19538() {
		return new class_243(x, y, z);
	}

	/** getX */
	public double method_23317() {
		return x;
	}

	/** getY */
	public double method_23318() {
		return y;
	}

	/** getZ */
	public double method_23321() {
		return z;
	}

	/** getEyeY */
	public double method_23320() {
		return y + method_5751();
	}

	/** getEyePos */
	public class_243 method_33571() {
		return new class_243(x, method_23320(), z);
	}

	/** getStandingEyeHeight */
	public float method_5751() {
		return method_17682() * 0.85f;
	}

	/** refreshPositionAfterTeleport */
	public void method_24203(double x, double y, double z) {
		method_5814(x, y, z);
	}

	/** refreshPositionAndAngles */
	public void method_5808(double x, double y, double z, float yaw, float pitch) {
		method_5814(x, y, z);
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/** requestTeleport */
	public void method_5859(double x, double y, double z) {
		method_5814(x, y, z);
		field_6017 = 0;
	}

	/** isOnGround */
	public boolean method_24828() {
		return onGround;
	}

	/** discard: takes the entity out of its world. */
	public void method_31472() {
		if (removed) return;
		removed = true;
		world.removeEntity(this);
	}

	/** getChunkPos */
	public class_1923 method_31476() {
		return new class_1923(method_31477() >> 4, method_31479() >> 4);
	}

	/** getBlockX */
	public int method_31477() {
		return (int) Math.floor(x);
	}

	/** getBlockY */
	public int method_31478() {
		return (int) Math.floor(y);
	}

	/** getBlockZ */
	public int method_31479() {
		return (int) Math.floor(z);
	}

	/** getBlockPos */
	public class_2338 method_24515() {
		return new class_2338(method_31477(), method_31478(), method_31479());
	}

	/** isRemoved */
	public boolean method_31481() {
		return removed;
	}

	/** getYaw */
	public float method_36454() {
		return yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setRotation(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/** getWorld */
	public class_1937 method_37908() {
		return world;
	}

	/** isSprinting */
	public boolean method_5624() {
		return sprinting;
	}

	/** setOnFireFor */
	public void method_5639(float seconds) {
		int ticks = Math.round(seconds * 20);
		if (!method_5753() && ticks > fireTicks) fireTicks = ticks;
	}

	/** extinguish */
	public void method_5646() {
		fireTicks = 0;
	}

	/** isOnFire */
	public boolean method_5809() {
		return fireTicks > 0 && !method_5753();
	}

	/** isFireImmune */
	public boolean method_5753() {
		return type.fireImmune();
	}

	/** writeNbt: the entity's state into {@code tag}, which is returned. */
	public class_2487 method_5647(class_2487 tag) {
		tag.method_25927("UUID", uuid);
		tag.method_10549("X", x);
		tag.method_10549("Y", y);
		tag.method_10549("Z", z);
		tag.method_10548("Yaw", yaw);
		tag.method_10548("Pitch", pitch);
		tag.method_10569("Fire", fireTicks);
		tag.method_10548("FallDistance", field_6017);
		if (customName != null) tag.method_10582("CustomName", customName.getString());
		tag.method_10556("CustomNameVisible", customNameVisible);
		class_2499 tags = new class_2499();
		for (String t : commandTags) tags.add(class_2519.method_23256(t));
		tag.method_10566("Tags", tags);
		writeCustomData(tag);
		return tag;
	}

	/** readNbt: takes back what {@link #method_5647} wrote; keys that are missing leave things as they are. */
	public void method_5651(class_2487 tag) {
		if (tag.method_25928("UUID")) uuid = tag.method_25926("UUID");
		if (tag.method_10545("X")) method_5814(tag.method_10574("X"), tag.method_10574("Y"), tag.method_10574("Z"));
		if (tag.method_10545("Yaw")) setRotation(tag.method_10583("Yaw"), tag.method_10583("Pitch"));
		if (tag.method_10545("Fire")) fireTicks = tag.method_10550("Fire");
		if (tag.method_10545("FallDistance")) field_6017 = tag.method_10583("FallDistance");
		if (tag.method_10545("CustomName")) {
			String name = tag.method_10558("CustomName");
			// A name read back unchanged keeps its style.
			if (customName == null || !customName.getString().equals(name)) customName = class_2561.method_43470(name);
		}
		if (tag.method_10545("CustomNameVisible")) customNameVisible = tag.method_10577("CustomNameVisible");
		if (tag.method_10545("Tags")) {
			commandTags.clear();
			class_2499 tags = tag.method_10554("Tags", 8);
			for (int i = 0; i < tags.size(); i++) commandTags.add(tags.method_10608(i));
		}
		readCustomData(tag);
	}

	protected void writeCustomData(class_2487 tag) {
	}

	protected void readCustomData(class_2487 tag) {
	}

	/** squaredDistanceTo */
	public double method_5649(double x, double y, double z) {
		double dx = this.x - x, dy = this.y - y, dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	/** squaredDistanceTo */
	public double method_5707(class_243 pos) {
		return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
	}

	/** squaredDistanceTo */
	public double method_5858(class_1297 other) {
		return method_5649(other.x, other.y, other.z);
	}

	/** distanceTo */
	public float method_5739(class_1297 other) {
		return (float) Math.sqrt(method_5858(other));
	}

	/** setCustomName */
	public void method_5665(class_2561 name) {
		customName = name;
	}

	public class_2561 getCustomName() {
		return customName;
	}

	/** setCustomNameVisible */
	public void method_5880(boolean visible) {
		customNameVisible = visible;
	}

	/** getName: the custom name, else the type's name. */
	public class_2561 method_5477() {
		return customName != null ? customName : class_2561.method_43470(type.displayName());
	}

	/** getRegistryManager */
	public class_5455 method_56673() {
		return world.method_30349();
	}

	/** getServer */
	public MinecraftServer method_5682() {
		return world.method_8503();
	}

	/** getRotationVector: where the entity looks. */
	public class_243 method_5720() {
		double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
		double c = Math.cos(p);
		return new class_243(Math.sin(w) * c, -Math.sin(p), Math.cos(w) * c);
	}

	/** Turns to face a point. */
	public void lookAt(double x, double y, double z) {
		double dx = x - this.x, dy = y - method_23320(), dz = z - this.z;
		double flat = Math.sqrt(dx * dx + dz * dz);
		if (flat > 1e-6) yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		pitch = (float) -Math.toDegrees(Math.atan2(dy, flat));
	}

	/** removeCommandTag */
	public boolean method_5738(String tag) {
		return commandTags.remove(tag);
	}

	/** addCommandTag: at most 1024 tags. */
	public boolean method_5780(String tag) {
		return commandTags.size() < 1024 && commandTags.add(tag);
	}

	/** getCommandTags */
	public Set<String> method_5752() {
		return commandTags;
	}

	/** hasVehicle: nothing rides anything in the stand-in. */
	public boolean method_5765() {
		return false;
	}

	/** isInvisible */
	public boolean method_5767() {
		return false;
	}

	/** dropStack: the stack as an item entity where this entity stands. */
	public class_1542 method_5775(class_1799 stack) {
		if (stack.method_7960()) return null;
		class_1542 item = new class_1542(world, x, y, z, stack.method_7972());
		world.method_8649(item);
		return item;
	}

	/** isTouchingWater: a fluid other than lava where the entity stands. */
	public boolean method_5799() {
		return isWater(method_24515());
	}

	protected boolean isWater(class_2338 pos) {
		class_3610 fluid = world.method_8316(pos);
		return !fluid.method_15769() && !fluid.method_15767(class_3486.field_15518);
	}

	/** isAlive */
	public boolean method_5805() {
		return !removed;
	}

	/** getType */
	public class_1299<?> method_5864() {
		return type;
	}

	/** isSpectator */
	public boolean method_7325() {
		return false;
	}

	/** getId */
	public int method_5628() {
		return id;
	}

	/** getUuid */
	public UUID method_5667() {
		return uuid;
	}

	/** getBoundingBox */
	public class_238 method_5829() {
		return method_18377(method_18376()).method_30757(method_19538());
	}

	/** sendMessage: only players read what they are sent. */
	public void method_43496(class_2561 message) {
	}

	@Override
	public String toString() {
		return String.format(Locale.ROOT, "%s[%s] at %.1f %.1f %.1f", type.displayName(), method_5477().getString(), x, y, z);
	}
}
