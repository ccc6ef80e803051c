// Stand-in for Fabric API's PayloadTypeRegistry (fabric-networking-api-v1, not served here): the payload types each direction knows.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The codec of each payload type that may travel in one direction of play. */
public final class PayloadTypeRegistry<B> {
	private static final PayloadTypeRegistry<class_2540> PLAY_S2C = new PayloadTypeRegistry<>();
	private static final PayloadTypeRegistry<class_2540> PLAY_C2S = new PayloadTypeRegistry<>();

	private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

	private PayloadTypeRegistry() {}

	/** Server to client. */
	public static PayloadTypeRegistry<class_2540> playS2C() {
		return PLAY_S2C;
	}

	/** Client to server. */
	public static PayloadTypeRegistry<class_2540> playC2S() {
		return PLAY_C2S;
	}

	public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
		codecs.put(id.comp_2242(), codec);
	}

	/** The codec registered for the id, or null. */
	public class_9139<? super B, ? extends class_8710> get(class_2960 id) {
		return codecs.get(id);
	}
}
