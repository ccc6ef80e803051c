package io.github.gardadex.mcmods.lib;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.function.BiConsumer;

/** A settings file of key=value lines, read and written as UTF-8. */
public final class PropertiesFile {
	private PropertiesFile() {}

	/**
	 * Reads the file. A missing file gives empty properties without a warning; any other failure
	 * goes to onError, and what was read so far is returned.
	 */
	public static Properties read(Path file, BiConsumer<Path, Exception> onError) {
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (NoSuchFileException e) {
			// the first run: the caller writes the file straight away
		} catch (IOException | IllegalArgumentException e) {
			onError.accept(file, e);
		}
		return p;
	}

	/** The key's whole number, or def when it is missing or not a number. */
	public static int integer(Properties p, String key, int def) {
		String v = p.getProperty(key);
		if (v == null) return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The key's true or false (any case), or def when it is missing or anything else. */
	public static boolean bool(Properties p, String key, boolean def) {
		String v = p.getProperty(key);
		if (v == null) return def;
		return switch (v.trim().toLowerCase(Locale.ROOT)) {
			case "true" -> true;
			case "false" -> false;
			default -> def;
		};
	}

	/** Replaces the file with the text, creating its folders; a failure goes to onError. */
	public static void writeText(Path file, String text, BiConsumer<Path, Exception> onError) {
		try {
			Path dir = file.toAbsolutePath().getParent();
			if (dir != null) Files.createDirectories(dir);
			Files.writeString(file, text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			onError.accept(file, e);
		}
	}
}
