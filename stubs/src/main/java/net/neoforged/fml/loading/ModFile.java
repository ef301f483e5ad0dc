// Stand-in for FML's mod file discovery: a jar or directory of the class path holding META-INF/neoforge.mods.toml.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public record ModFile(Path source, List<String> modIds, List<String> mixinConfigs) {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    public static List<ModFile> findAll(ClassLoader loader) {
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                files.add(read(url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    private static ModFile read(URL url) throws IOException {
        CommentedConfig toml;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(reader);
        }
        List<Config> mods = toml.getOrElse("mods", List.of());
        List<Config> mixins = toml.getOrElse("mixins", List.of());
        try {
            Path source = url.getProtocol().equals("jar")
                    ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                    : Path.of(url.toURI()).getParent().getParent();
            return new ModFile(source,
                    mods.stream().map(mod -> mod.<String>get("modId")).toList(),
                    mixins.stream().map(mixin -> mixin.<String>get("config")).toList());
        } catch (URISyntaxException e) {
            throw new IOException("Bad mod file location " + url, e);
        }
    }

    /** Every class of this file, read without its code and without loading it. */
    public List<ClassNode> readClasses() {
        try (FileSystem jar = Files.isDirectory(source) ? null : FileSystems.newFileSystem(source);
                Stream<Path> paths = Files.walk(jar == null ? source : jar.getPath("/"))) {
            List<ClassNode> classes = new ArrayList<>();
            for (Path path : paths.filter(path -> path.toString().endsWith(".class")).toList()) {
                try (InputStream in = Files.newInputStream(path)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                    classes.add(node);
                }
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read mod file " + source, e);
        }
    }
}
