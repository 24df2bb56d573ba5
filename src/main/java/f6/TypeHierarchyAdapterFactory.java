/*
 * A Gson factory that serves one adapter for a base class and all of its subclasses. It wraps that
 * adapter so that reading for a narrower requested type fails when the adapter produces some other
 * subclass. create builds a fresh wrapper for each requested type and captures that type's raw
 * class.
 */
package f6;

import java.io.IOException;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class TypeHierarchyAdapterFactory implements TypeAdapterFactory {

    public final Class baseType;
    public final TypeAdapter adapter;

    public TypeHierarchyAdapterFactory(Class baseType, TypeAdapter adapter) {
        this.baseType = baseType;
        this.adapter = adapter;
    }

    @Override
    public <T2> TypeAdapter<T2> create(Gson gson, final TypeToken<T2> type) {
        final Class<? super T2> rawType = type.getRawType();
        // isAssignableFrom matches the base class itself and every subclass or implementer; for
        // any other type, null lets Gson try the next factory.
        if (!baseType.isAssignableFrom(rawType)) {
            return null;
        }
        // Wraps the adapter and rejects values read that are not of the requested type
        TypeAdapter<Object> objectTypeAdapter = new TypeAdapter<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public Object read(JsonReader in) throws IOException {
                Object result = TypeHierarchyAdapterFactory.this.adapter.read(in);
                // Null passes, since JSON null fits any reference type. Asking for subtype B while
                // the adapter builds a sibling C throws JsonSyntaxException.
                if(result != null && !rawType.isInstance(result)) {
                    throw new JsonSyntaxException("Expected a " + rawType.getName() + " but was " + result.getClass().getName());
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                // Writing is not checked; the value goes to the adapter as it is.
                TypeHierarchyAdapterFactory.this.adapter.write(out, value);
            }
        };
        // An unchecked cast: the wrapper is typed Object, but read only returns null or values of
        // rawType.
        return (TypeAdapter<T2>) objectTypeAdapter;
    }

    @Override
    public String toString() {
        return "Factory[typeHierarchy=" + baseType.getName() + ",adapter=" + adapter + "]";
    }
}
