// Stand-in for Minecraft's MapBannerMarker (intermediary class_17): a banner shown on a map.
package net.minecraft;

import java.util.Optional;

/** A banner at a position, of a colour, maybe named. */
public record class_17(class_2338 pos, class_1767 color, Optional<class_2561> name) {
	/** The map mark of the banner's colour. */
	public class_6880<class_9428> method_72() {
		return class_21.banner(color);
	}
}
