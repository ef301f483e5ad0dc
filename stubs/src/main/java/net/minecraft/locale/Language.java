// Stand-in for Minecraft's Language: en_us text from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    private static Map<String, String> load() {
        Map<String, String> entries = new HashMap<>();
        try {
            // Mod jars keep their lang files under their own namespace; the loader's class path holds them all.
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String namespace : namespaces(root)) {
                    URL file = Language.class.getClassLoader().getResource("assets/" + namespace + "/lang/en_us.json");
                    if (file == null) continue;
                    try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            entries.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return entries;
    }

    private static Iterable<String> namespaces(URL assets) throws IOException {
        java.util.List<String> names = new java.util.ArrayList<>();
        if ("file".equals(assets.getProtocol())) {
            try (var children = java.nio.file.Files.list(java.nio.file.Path.of(java.net.URI.create(assets.toString())))) {
                children.forEach(child -> names.add(child.getFileName().toString()));
            }
        } else if ("jar".equals(assets.getProtocol())) {
            var connection = (java.net.JarURLConnection) assets.openConnection();
            connection.getJarFile().stream()
                    .map(java.util.jar.JarEntry::getName)
                    .filter(name -> name.startsWith("assets/") && name.endsWith("/lang/en_us.json"))
                    .forEach(name -> names.add(name.substring("assets/".length(), name.indexOf('/', "assets/".length()))));
        }
        return names;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
