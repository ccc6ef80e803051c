// Stand-in for Minecraft 1.21.1's Biome (class_1959): a biome's climate.
package net.minecraft;

/** A biome's temperature and whether rain falls there. */
public class class_1959 {
	private final float temperature;
	private final boolean precipitation;

	public class_1959(float temperature, boolean precipitation) {
		this.temperature = temperature;
		this.precipitation = precipitation;
	}

	/** getTemperature */
	public float method_8712() {
		return temperature;
	}

	/** hasPrecipitation */
	public boolean method_48163() {
		return precipitation;
	}

	/** isCold: snow rather than rain at this spot; it grows colder above height 80. */
	public boolean method_33599(class_2338 pos) {
		float t = temperature;
		if (pos.method_10264() > 80) t -= (pos.method_10264() - 80) * 0.05f / 40.0f;
		return t < 0.15f;
	}
}
