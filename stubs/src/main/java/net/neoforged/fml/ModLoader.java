// Stand-in for FML's ModLoader: constructs each mod's @Mod class and subscribes its @EventBusSubscriber classes.
package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.ModFile;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final List<ModContainer> CONTAINERS = new ArrayList<>();
    // The subscriber classes not yet registered, with the sides they are for.
    private static final Map<String, List<Dist>> SUBSCRIBERS = new LinkedHashMap<>();
    private static boolean constructed;

    private ModLoader() {
    }

    // Constructs the mods on the first call; on each call subscribes the classes meant for this side.
    public static synchronized void load(Dist dist) {
        if (!constructed) {
            constructed = true;
            ModFile.findAll(ModLoader.class.getClassLoader()).forEach(file -> constructMods(file, dist));
            CONTAINERS.forEach(container -> container.getEventBus().post(new RegisterPayloadHandlersEvent()));
        }
        // Unlike FML, which subscribes these once, at construction, for the running side, classes
        // for another side wait here until a later call with that side.
        List<String> due = SUBSCRIBERS.keySet().stream().filter(name -> SUBSCRIBERS.get(name).contains(dist)).toList();
        due.forEach(name -> NeoForge.EVENT_BUS.register(loadClass(name)));
        SUBSCRIBERS.keySet().removeAll(due);
    }

    public static synchronized List<ModContainer> getContainers() { return List.copyOf(CONTAINERS); }

    private static void constructMods(ModFile file, Dist dist) {
        Map<Object, String> modClasses = new LinkedHashMap<>();
        for (ClassNode node : file.readClasses()) {
            AnnotationNode mod = annotation(node, "Mod");
            if (mod != null) {
                modClasses.put(value(mod), node.name);
            }
            AnnotationNode subscriber = annotation(node, "EventBusSubscriber");
            if (subscriber != null) {
                List<?> sides = (List<?>) value(subscriber);
                SUBSCRIBERS.put(node.name, sides == null ? List.of(Dist.values())
                        : sides.stream().map(side -> Dist.valueOf(((String[]) side)[1])).toList());
            }
        }
        for (String modId : file.modIds()) {
            ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
            CONTAINERS.add(container);
            String modClass = modClasses.get(modId);
            if (modClass == null) {
                LoggerFactory.getLogger(ModLoader.class).warn("No @Mod(\"{}\") class in {}", modId, file.source());
                continue;
            }
            // The longest constructor whose parameters are all things FML passes: the container, its bus, the side.
            Map<Class<?>, Object> offered = Map.of(ModContainer.class, container, IEventBus.class,
                    container.getEventBus(), Dist.class, dist);
            Constructor<?> constructor = Arrays.stream(loadClass(modClass).getDeclaredConstructors())
                    .filter(candidate -> offered.keySet().containsAll(List.of(candidate.getParameterTypes())))
                    .max(Comparator.comparingInt(Constructor::getParameterCount))
                    .orElseThrow(() -> new IllegalStateException("No usable constructor in " + modClass));
            try {
                constructor.setAccessible(true);
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes()).map(offered::get).toArray());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mod " + modId + " failed to construct",
                        e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
    }

    private static AnnotationNode annotation(ClassNode node, String name) {
        return node.visibleAnnotations == null ? null : node.visibleAnnotations.stream()
                .filter(found -> found.desc.equals("Lnet/neoforged/fml/common/" + name + ";")).findFirst().orElse(null);
    }

    // An annotation node keeps its values as a flat list of names each followed by its value.
    private static Object value(AnnotationNode annotation) {
        List<Object> values = annotation.values == null ? List.of() : annotation.values;
        for (int i = 0; i < values.size(); i += 2) {
            if (values.get(i).equals("value")) {
                return values.get(i + 1);
            }
        }
        return null;
    }

    private static Class<?> loadClass(String className) {
        try {
            return Class.forName(className.replace('/', '.'), true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load mod class " + className, e);
        }
    }
}
