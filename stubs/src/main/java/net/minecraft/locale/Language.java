// Stand-in for Minecraft's Language: the en_us translations of every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Language {
    private static final String FILE = "lang/en_us.json";
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    /** Number formats the game doesn't support are read as plain %s, as the game does. */
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");

    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = Map.copyOf(entries);
    }

    /** The translations found on the classpath, read on first use. */
    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = loadDefault();
                }
                language = instance;
            }
        }
        return language;
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /**
     * Unlike the game, which by default reads only the minecraft namespace's en_us.json, this stub
     * merges every namespace it finds; when two files share a key, the file read last wins.
     */
    private static Language loadDefault() {
        Map<String, String> entries = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            for (URL root : Collections.list(roots)) {
                if (root.getProtocol().equals("jar")) {
                    readJar(root, entries);
                } else if (root.getProtocol().equals("file")) {
                    readDirectory(Path.of(root.toURI()), entries);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read the language files", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new Language(entries);
    }

    private static void readDirectory(Path assets, Map<String, String> entries) throws IOException {
        List<Path> namespaces;
        try (Stream<Path> list = Files.list(assets)) {
            namespaces = list.sorted().toList();
        }
        for (Path namespace : namespaces) {
            Path file = namespace.resolve(FILE);
            if (Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    read(in, entries);
                }
            }
        }
    }

    private static void readJar(URL root, Map<String, String> entries) throws IOException {
        JarURLConnection connection = (JarURLConnection) root.openConnection();
        connection.setUseCaches(false);
        try (JarFile jar = connection.getJarFile()) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (LANG_ENTRY.matcher(entry.getName()).matches()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in, entries);
                    }
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> entries) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String text = UNSUPPORTED_FORMAT.matcher(entry.getValue().getAsString()).replaceAll("%$1s");
                entries.put(entry.getKey(), text);
            }
        }
    }
}
