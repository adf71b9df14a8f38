package app.gson.adapter;

import com.google.gson.f_2;
import com.google.gson.internal.d;
import com.google.gson.s_2;
import com.google.gson.t_2;

import reflect.RecordBase;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import json.adapters.EnumTypeAdapter;
import json.adapters.SubtypeFactory;
import json.adapters.UtilDateAdapter;

/**
 * Type adapter factory whose kind selects the handled types: {@link java.sql.Date},
 * {@link java.sql.Time}, {@link java.sql.Timestamp}, arrays, {@link java.util.Date} or enums.
 */
public final class MultiTypeAdapterFactory implements t_2 {

  /**
   * 0 handles java.sql.Date, 1 java.sql.Time, 2 java.sql.Timestamp, 3 arrays and 4 java.util.Date.
   * Any other value handles enums.
   */
  public final int typeKind;

  public MultiTypeAdapterFactory(int typeKind) {
    this.typeKind = typeKind;
  }

  /**
   * Returns an adapter for the given type when it matches this factory's kind.
   *
   * @param gson the owning {@link f_2}
   * @param type type token to look up
   * @return a matching {@link s_2}, or {@code null} if no match
   */
  @Override
  public final s_2 a(final f_2 gson, final RecordBase type) {
    final Class rawType;
    switch(this.typeKind)
    {
      case 0:
      {
        // Matches the exact class only, so subclasses get null.
        if (type.rawType == java.sql.Date.class)
          return new SqlDateAdapter(0);
        else {
          return null;
        }
      }
      case 1:
      {
        if (type.rawType == java.sql.Time.class)
          return new SqlDateAdapter(1);
        else {
          return null;
        }
      }
      case 2:
      {
        if (type.rawType == java.sql.Timestamp.class) {
          // Timestamps wrap whatever adapter the gson instance supplies for java.util.Date.
          final s_2 dateAdapter = gson.c(new RecordBase(java.util.Date.class));
          return new SqlDateAdapter(dateAdapter);
        } else {
          return null;
        }
      }
      case 3:
      {
        Type componentType = type.genericType;
        // Accepts both generic arrays such as List<String>[] and array classes such as int[].
        // Collections and every other type give null.
        if ((!(componentType instanceof GenericArrayType)) && (!(componentType instanceof Class<?>) || (!((Class<?>) componentType).isArray()))) {
          return null;
        } else {
          // For example, List<String>[] yields List<String>, and int[] yields int.
          final Type elementType = (componentType instanceof GenericArrayType)
              ? ((GenericArrayType) componentType).getGenericComponentType()
              : ((Class<?>) componentType).getComponentType();
          final s_2 elementAdapter = gson.c(new RecordBase(elementType));
          return new SubtypeFactory(gson, elementAdapter, d.g(elementType));
        }
      }
      case 4:
      {
        if (type.rawType == java.util.Date.class)
          return new UtilDateAdapter();
        else {
          return null;
        }
      }
      default:
      {
        rawType = type.rawType;
        // Enum itself is excluded. A constant with a body has a class that is not isEnum, so its
        // superclass, the declaring enum, is used instead.
        if (Enum.class.isAssignableFrom(rawType) && rawType != Enum.class) {
          @SuppressWarnings({"rawtypes", "unchecked"})
          final Class<? extends Enum> enumClass = (Class<? extends Enum>) (rawType.isEnum() ? rawType : rawType.getSuperclass());
          return new EnumTypeAdapter(enumClass);
        } else {
          return null;
        }
      }
    }
  }
}
