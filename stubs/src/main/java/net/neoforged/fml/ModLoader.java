// Stand-in for FML's ModLoader: constructs each mod's @Mod class and subscribes its @EventBusSubscriber classes.
package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.ModFile;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final List<ModContainer> CONTAINERS = new ArrayList<>();
    private static final List<Subscriber> SUBSCRIBERS = new ArrayList<>();
    private static final Set<String> REGISTERED = new HashSet<>();
    private static boolean constructed;

    private ModLoader() {
    }

    private record Subscriber(String className, Set<Dist> dists) {
    }

    /** Constructs the mods on the first call; on each call subscribes the classes meant for this side. */
    public static synchronized void load(Dist dist) {
        if (!constructed) {
            constructed = true;
            for (ModFile file : ModFile.findAll(loader())) {
                constructMods(file, dist);
            }
            for (ModContainer container : CONTAINERS) {
                container.getEventBus().post(new RegisterPayloadHandlersEvent());
            }
        }
        for (Subscriber subscriber : SUBSCRIBERS) {
            if (subscriber.dists().contains(dist) && REGISTERED.add(subscriber.className())) {
                NeoForge.EVENT_BUS.register(loadClass(subscriber.className()));
            }
        }
    }

    public static synchronized List<ModContainer> getContainers() {
        return List.copyOf(CONTAINERS);
    }

    private static void constructMods(ModFile file, Dist dist) {
        List<ClassNode> classes = file.readClasses();
        Map<String, String> modClasses = classes.stream()
                .filter(node -> annotation(node, MOD) != null)
                .collect(Collectors.toMap(node -> (String) value(annotation(node, MOD), "value"), node -> node.name));
        for (String modId : file.modIds()) {
            ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
            CONTAINERS.add(container);
            String className = modClasses.get(modId);
            if (className == null) {
                LOGGER.warn("No @Mod(\"{}\") class in {}", modId, file.source());
                continue;
            }
            construct(loadClass(className), container, dist);
            LOGGER.info("Constructed mod {} ({})", modId, className);
        }
        for (ClassNode node : classes) {
            AnnotationNode subscriber = annotation(node, SUBSCRIBER);
            if (subscriber != null) {
                List<?> sides = (List<?>) value(subscriber, "value");
                Set<Dist> dists = sides == null ? Set.of(Dist.values()) : sides.stream()
                        .map(side -> Dist.valueOf(((String[]) side)[1]))
                        .collect(Collectors.toSet());
                SUBSCRIBERS.add(new Subscriber(node.name, dists));
            }
        }
    }

    /** Uses the longest constructor whose parameters are all things FML passes: the container, its bus, the side. */
    private static void construct(Class<?> modClass, ModContainer container, Dist dist) {
        Map<Class<?>, Object> offered = Map.of(ModContainer.class, container, IEventBus.class, container.getEventBus(),
                Dist.class, dist);
        Constructor<?> constructor = Arrays.stream(modClass.getDeclaredConstructors())
                .filter(candidate -> offered.keySet().containsAll(Arrays.asList(candidate.getParameterTypes())))
                .max(Comparator.comparingInt(Constructor::getParameterCount))
                .orElseThrow(() -> new IllegalStateException("No usable constructor in " + modClass.getName()));
        try {
            constructor.setAccessible(true);
            constructor.newInstance(Arrays.stream(constructor.getParameterTypes()).map(offered::get).toArray());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + container.getModId(), e);
        }
    }

    private static AnnotationNode annotation(ClassNode node, String descriptor) {
        return node.visibleAnnotations == null ? null : node.visibleAnnotations.stream()
                .filter(annotation -> annotation.desc.equals(descriptor))
                .findFirst()
                .orElse(null);
    }

    /** An annotation node keeps its values as a flat list of names each followed by its value. */
    private static Object value(AnnotationNode annotation, String name) {
        List<Object> values = annotation.values == null ? List.of() : annotation.values;
        for (int i = 0; i < values.size(); i += 2) {
            if (values.get(i).equals(name)) {
                return values.get(i + 1);
            }
        }
        return null;
    }

    private static Class<?> loadClass(String className) {
        try {
            return Class.forName(className.replace('/', '.'), true, loader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load mod class " + className, e);
        }
    }

    private static ClassLoader loader() {
        return ModLoader.class.getClassLoader();
    }
}
