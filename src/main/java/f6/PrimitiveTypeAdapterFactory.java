/*
 * A Gson factory that gives the same adapter for a primitive and its boxed type, such as int and
 * Integer. It returns null for anything else.
 */
package f6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Hands out the same adapter for a primitive type and its boxed type.
 */
public class PrimitiveTypeAdapterFactory implements TypeAdapterFactory {

    public final Class unboxedType;
    public final Class boxedType;
    public final TypeAdapter adapter;

    public PrimitiveTypeAdapterFactory(Class unboxedType, Class boxedType, TypeAdapter adapter) {
        this.unboxedType = unboxedType;
        this.boxedType = boxedType;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Only raw types are compared, so generic arguments are ignored; any other type gets null,
        // and Gson tries its other factories.
        return rawType == unboxedType || rawType == boxedType ? adapter : null;
    }

    @Override
    public String toString() {
        // Prints the boxed name first, the reverse of the constructor's order.
        return "Factory[type=" + boxedType.getName() + "+" + unboxedType.getName() + ",adapter=" + adapter + "]";
    }
}
