/*
 * A Gson factory that answers with one fixed adapter for exactly two classes, and with null for
 * every other type, so Gson moves on to its next factory.
 */
package f6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Same as {@link PrimitiveTypeAdapterFactory}, for a base type and a subtype, which
 * {@link #toString()} lists in that order.
 */
public class MultipleTypesAdapterFactory implements TypeAdapterFactory {

    public final Class baseType;
    public final Class subType;
    public final TypeAdapter adapter;

    public MultipleTypesAdapterFactory(Class baseType, Class subType, TypeAdapter adapter) {
        this.baseType = baseType;
        this.subType = subType;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Compared with ==, so subclasses of either type are not matched.
        return rawType == baseType || rawType == subType? adapter : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + baseType.getName() + "+" + subType.getName() + ",adapter=" + adapter + "]";
    }
}
