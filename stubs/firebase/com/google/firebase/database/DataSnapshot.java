// Stand-in for Firebase Realtime Database: a copy of the data at a path, decoded on demand.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * A stored value of the asked type comes as it is; a stored map fills a new object of that
     * class (no-argument constructor) through its public fields.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + valueType.getName());
        }
        try {
            T object = valueType.getConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && ((Map<?, ?>) value).containsKey(field.getName())) {
                    field.set(object, ((Map<?, ?>) value).get(field.getName()));
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Can't convert to " + valueType.getName() + ": " + e);
        }
    }
}
