package co.com.dordavel.aflsnew.onsite_981.support;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import sun.misc.Unsafe;

/**
 * Robolectric plugin (registered in META-INF/services) that runs before each test's Application is created,
 * so that each test starts as a new app process does on a device. Robolectric keeps one class loader for many
 * tests, so without it the app's static state outlives the test that made it (e.g. the Accounts singleton
 * keeps the AccountManager of an earlier test's Application):
 * <ul>
 * <li>static fields of the app's classes go back to null / false / 0, except Strings and date formats (set by
 * the classes themselves); the process-wide Otto bus loses the subscribers of earlier tests;</li>
 * <li>Retrofit is loaded as on a device: it picks its platform once, from the VM name, and on Dalvik it hands
 * enqueue() callbacks to the main thread, where the app's callbacks expect to run (they touch views).
 * Robolectric's JVM is not Dalvik.</li>
 * <li>the LocalBroadcastManager singleton (a library's static) is dropped with the receivers earlier tests'
 * screens registered on it (e.g. the order list's "update-map" receiver).</li>
 * </ul>
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    private static final String[] APP_PACKAGES = {"co/com/dordavel", "com/dordavel"};
    private static List<Field> appStatics;

    @Override
    public void onSetupApplicationState() {
        try {
            retrofitAsOnDevice();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Unsafe unsafe = unsafe();
            for (Field field : appStatics()) {
                if (unsafe.shouldBeInitialized(field.getDeclaringClass())) {
                    continue; // not used yet in this class loader: nothing to drop
                }
                Object value = field.get(null);
                if (Modifier.isFinal(field.getModifiers())) {
                    for (String handlers : new String[] {"handlersByType", "producersByType"}) {
                        ((Map<?, ?>) busField(handlers).get(value)).clear();
                    }
                } else {
                    Class<?> type = field.getType();
                    field.set(null, type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? (Object) 0 : null);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's static fields to drop: non-final ones, and the final Otto buses. */
    private static List<Field> appStatics() throws Exception {
        if (appStatics != null) {
            return appStatics;
        }
        ClassLoader loader = FreshProcess.class.getClassLoader();
        String marker = "co/com/dordavel/aflsnew/onsite_981/FieldServiceApplication.class";
        String url = loader.getResource(marker).toString();
        Path classes = Paths.get(URI.create(url.substring(0, url.length() - marker.length())));
        List<Field> fields = new ArrayList<>();
        for (String pkg : APP_PACKAGES) {
            try (Stream<Path> files = Files.walk(classes.resolve(pkg))) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    Field[] declared;
                    try {
                        declared = Class.forName(name, false, loader).getDeclaredFields();
                    } catch (LinkageError e) {
                        continue; // a class that cannot load holds no state
                    }
                    for (Field field : declared) {
                        int mod = field.getModifiers();
                        boolean bus = com.squareup.otto.Bus.class.isAssignableFrom(field.getType());
                        if (Modifier.isStatic(mod) && !field.isSynthetic() && (bus || !Modifier.isFinal(mod))
                                && field.getType() != String.class && !Format.class.isAssignableFrom(field.getType())) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
            }
        }
        appStatics = fields;
        return fields;
    }

    private static Field busField(String name) throws NoSuchFieldException {
        Field field = com.squareup.otto.Bus.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Unsafe unsafe() throws ReflectiveOperationException {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (Unsafe) field.get(null);
    }

    private static void retrofitAsOnDevice() throws ReflectiveOperationException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class<?> platform;
        try {
            platform = Class.forName("retrofit2.Platform", true, FreshProcess.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Field chosen = platform.getDeclaredField("PLATFORM");
        chosen.setAccessible(true);
        if (chosen.get(null).getClass() == platform) {
            throw new IllegalStateException("Retrofit was loaded off-device in this sandbox before FreshProcess ran");
        }
    }
}
