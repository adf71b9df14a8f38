/*
 * One TypeAdapter class with two behaviours chosen by mode, which also decides what the three
 * Object fields hold. Mode 1 is built from an enum class and reads and writes constants as strings
 * through three maps filled once in the constructor. Mode 0 wraps a delegate adapter: read passes
 * straight through, while write may switch to an adapter for the value's runtime class.
 */
package json.adapters;

import annotations.EnumAlias;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import typeinfo.RecordBase;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.security.AccessController;
import java.util.HashMap;

public final class EnumTypeAdapter extends TypeAdapter {

  public final int mode;

  // Mode 0: the Gson context, the delegate adapter and the declared type.
  // Mode 1: the enum lookup maps.
  public final Object constantsByName;
  public final Object delegate;
  public final Object namesByConstant;

  public EnumTypeAdapter(com.google.gson.f_2 context, TypeAdapter delegate, Type type) {
    this.mode = 0;
    this.constantsByName = context;
    this.delegate = delegate;
    this.namesByConstant = type;
  }

  /**
   * constantsByName maps each serialized name and every alternate to its constant. delegate maps
   * each constant's toString to the constant. namesByConstant maps each constant to its serialized
   * name, which is the EnumAlias value if present, else name(). Example: constant RED with alias
   * "r" and alternate "red" reads from "r" or "red" and is written as "r".
   */
  public EnumTypeAdapter(Class cls) {
    this.mode = 1;
    this.constantsByName = new HashMap<String, Enum<?>>();
    this.delegate = new HashMap<String, Enum<?>>();
    this.namesByConstant = new HashMap<Enum<?>, String>();
    try {
      final Field[] constantFields = (Field[]) AccessController.doPrivileged(new EnumFieldsAction(cls));

      for (Field constantField : constantFields) {
        // get(null) reads the static constant field; an IllegalAccessException is rethrown as an
        // AssertionError.
        Enum<?> constant = (Enum<?>) constantField.get(null);
        String name = constant.name();
        String toString = constant.toString();

        EnumAlias annotation = constantField.getAnnotation(EnumAlias.class);
        if (annotation != null) {
          name = annotation.value();

          // When two constants share a key, the later put overwrites the earlier one.
          for (String alternate : annotation.alternate()) {
            ((HashMap)constantsByName).put(alternate, constant);
          }

        }

        ((HashMap)constantsByName).put(name, constant);
        ((HashMap)delegate).put(toString, constant);
        ((HashMap)namesByConstant).put(constant, name);
      }
    } catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public Object read(JsonReader jsonReader) throws IOException {
    switch(this.mode) {
      case 0: {
        return ((TypeAdapter) this.delegate).read(jsonReader);
      }

      default: {
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          return null;
        }

        // Lookup tries the serialized name or an alternate first, then toString. A string matching
        // neither gives null rather than an exception.
        String key = jsonReader.nextString();
        Enum<?> result = (Enum<?>) ((HashMap)constantsByName).get(key);
        return result == null ? (Enum<?>) ((HashMap)delegate).get(key) : result;
      }
    }

  }

  @Override
  public void write(JsonWriter jsonWriter, Object value) throws IOException {
    switch(this.mode) {
      case 0: {
        TypeAdapter chosen = (TypeAdapter) this.delegate;
        Type runtimeType = (Type) this.namesByConstant;
        Type type = runtimeType;
        // The runtime class is used only for a non-null value whose declared type is a Class or
        // TypeVariable; other declared types keep the declared adapter. Example: declared Object
        // with a String value gives String.class.
        if (value != null && (runtimeType instanceof Class || runtimeType instanceof TypeVariable)) {
          type = value.getClass();
        }

        if (type != runtimeType) {
          RecordBase newType = new RecordBase(type);
          TypeAdapter newDelegate = ((com.google.gson.f_2) this.constantsByName).c(newType);

          // A ReflectiveAdapter for the runtime type is used only if the declared adapter, after
          // following the a links of e_2 wrappers, is also a ReflectiveAdapter. A runtime adapter
          // of any other class always replaces it. A null link throws, and a link to itself ends
          // the walk.
          if (newDelegate instanceof ReflectiveAdapter) {
            TypeAdapter first = chosen;
            while (first instanceof com.google.gson.e_2) {
              TypeAdapter toChange = ((com.google.gson.e_2)first).a;
              if (toChange == null) {
                throw new IllegalStateException("Adapter for type with cyclic dependency has been used before dependency has been resolved");
              }

              if (toChange == first) {
                break;
              }
              first = toChange;
            }

            if (first instanceof ReflectiveAdapter) {
              chosen = newDelegate;
            }

          } else {
            chosen = newDelegate;
          }
        }

        chosen.write(jsonWriter, value);
        return;
      }

      default: {
        Enum<?> enumValue = (Enum<?>) value;
        // A null value is written as a JSON null; a constant missing from the map also writes a
        // null value.
        jsonWriter.value(enumValue == null ? null : (String) ((HashMap)namesByConstant).get(enumValue));
      }
    }

  }
}
