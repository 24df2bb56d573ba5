package f6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Same as {@link q_2}, but lists the two types the other way round in {@link #toString()}.
 */
public class r_2 implements TypeAdapterFactory {

    public final Class b;
    public final Class q;
    public final TypeAdapter r;

    public r_2(Class typeOne, Class typeTwo, TypeAdapter adapter) {
        this.b = typeOne;
        this.q = typeTwo;
        this.r = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        return rawType == b || rawType == q? r : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + b.getName() + "+" + q.getName() + ",adapter=" + r + "]";
    }
}
