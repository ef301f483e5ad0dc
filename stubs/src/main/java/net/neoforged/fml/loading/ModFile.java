// Stand-in for FML's mod file discovery: a jar or directory of the class path holding META-INF/neoforge.mods.toml.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public record ModFile(Path source, List<String> modIds, List<String> mixinConfigs) {
    public static List<ModFile> findAll(ClassLoader loader) {
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Config toml = new TomlParser().parse(url);
                files.add(new ModFile(url.getProtocol().equals("jar")
                        ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                        : Path.of(url.toURI()).getParent().getParent(),
                        values(toml, "mods", "modId"), values(toml, "mixins", "config")));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mod files", e);
        }
        return files;
    }

    private static List<String> values(Config toml, String table, String key) {
        return toml.<List<Config>>getOrElse(table, List.of()).stream().map(entry -> entry.<String>get(key)).toList();
    }

    // Every class of this file, read without its code and without loading it.
    public List<ClassNode> readClasses() {
        try (FileSystem jar = Files.isDirectory(source) ? null : FileSystems.newFileSystem(source);
                Stream<Path> paths = Files.walk(jar == null ? source : jar.getPath("/"))) {
            List<ClassNode> classes = new ArrayList<>();
            for (Path path : paths.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(path)).accept(node, ClassReader.SKIP_CODE);
                classes.add(node);
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read mod file " + source, e);
        }
    }
}
