// Stand-in for FML's launch: a Java agent that starts Mixin with the mods' configs and applies it to each class loaded.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Objects;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class LoaderAgent {
    // Classes of these packages are Mixin's own, its libraries' or this loader's, never targets.
    private static final List<String> SKIPPED = List.of("org/spongepowered/", "com/llamalad7/mixinextras/",
            "org/objectweb/asm/", "net/neoforged/fml/loading/");
    // Set while Mixin transforms a class, so that classes it loads meanwhile pass untouched.
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    private LoaderAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        ModFile.findAll(ClassLoader.getSystemClassLoader())
                .forEach(file -> file.mixinConfigs().forEach(Mixins::addConfiguration));
        // Mixin selects its configs once the environment has gone through these phases.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer mixin = Objects.requireNonNull(LoaderMixinService.transformer, "no Mixin transformer");
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (loader != ClassLoader.getSystemClassLoader() || name == null || redefined != null || BUSY.get()
                        || SKIPPED.stream().anyMatch(name::startsWith)) {
                    return null;
                }
                BUSY.set(true);
                try {
                    String className = name.replace('/', '.');
                    byte[] transformed = mixin.transformClassBytes(className, className, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable e) {
                    LoggerFactory.getLogger(LoaderAgent.class).error("Mixin failed to transform {}", name, e);
                    // The JVM ignores a transformer's exception; a bad class file fails the load, as the game's would.
                    return new byte[] {0, 0, 0, 0};
                } finally {
                    BUSY.set(false);
                }
            }
        });
    }
}
