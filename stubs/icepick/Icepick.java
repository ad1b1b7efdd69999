// Stand-in for the Icepick library (not served by Maven Central): saves each @State field of the
// target, and of its superclasses, through the field's Bundler, and restores it from the Bundle.
package icepick;

import android.os.Bundle;

import java.lang.reflect.Field;

public class Icepick {

    public static void saveInstanceState(Object target, Bundle state) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    State s = field.getAnnotation(State.class);
                    if (s != null) {
                        field.setAccessible(true);
                        // Each @State field is written through a new instance of its Bundler,
                        // found by reflection; the library uses generated code instead and stores
                        // common field types without a Bundler.
                        s.value().newInstance().put(key(field), field.get(target), state);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    State s = field.getAnnotation(State.class);
                    if (s != null && state.containsKey(key(field))) {
                        field.setAccessible(true);
                        field.set(target, s.value().newInstance().get(key(field), state));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String key(Field field) {
        return "icepick." + field.getDeclaringClass().getName() + "." + field.getName();
    }
}
