// Stand-in for the TypeBuilder library (ikidou.reflect), which no registry serves: builds real
// java.lang.reflect.Type values such as List<LogInUser> for Gson. Only the members the SDK calls.
package ikidou.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Unlike ikidou's TypeBuilder, which adds plain class arguments with addTypeParam, this stub fills
 * a type's arguments only through beginSubType and endSubType, so a builder with no closed
 * sub-type gives its raw class from build.
 */
public final class TypeBuilder {
    private final TypeBuilder parent;
    private final Class<?> raw;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    /** Opens a type argument that has arguments of its own; endSubType closes it. */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    public TypeBuilder endSubType() {
        if (parent == null) throw new IllegalStateException("endSubType without beginSubType");
        parent.args.add(build());
        return parent;
    }

    public Type build() {
        if (args.isEmpty()) return raw;
        final Type[] arguments = args.toArray(new Type[0]);
        return new ParameterizedType() {
            @Override public Type[] getActualTypeArguments() { return arguments.clone(); }
            @Override public Type getRawType() { return raw; }
            @Override public Type getOwnerType() { return null; }

            @Override public boolean equals(Object o) {
                if (!(o instanceof ParameterizedType)) return false;
                ParameterizedType p = (ParameterizedType) o;
                return raw.equals(p.getRawType()) && p.getOwnerType() == null
                        && Arrays.equals(arguments, p.getActualTypeArguments());
            }

            @Override public int hashCode() { return Arrays.hashCode(arguments) ^ Objects.hashCode(raw); }

            @Override public String toString() {
                StringBuilder b = new StringBuilder(raw.getName()).append('<');
                for (int i = 0; i < arguments.length; i++) {
                    if (i > 0) b.append(", ");
                    b.append(arguments[i].getTypeName());
                }
                return b.append('>').toString();
            }
        };
    }
}
