/*
 * A type-adapter factory with two matching rules chosen by kind. Kind 0 returns the fixed adapter
 * only when the requested raw type is exactly type. Any other kind matches type and its subclasses
 * and returns a new SubtypeFactory built from this factory and the requested raw type. No match
 * returns null.
 */
package json.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.t_2;

import typeinfo.RecordBase;

public final class SingleTypeFactory implements t_2 {

  public final TypeAdapter adapter;
  public final Class type;
  public final int kind;

  public SingleTypeFactory(Class type, TypeAdapter adapter, int kind) {
    this.kind = kind;
    this.type = type;
    this.adapter = adapter;
  }

  @Override
  public TypeAdapter a(com.google.gson.f_2 gson, RecordBase type) {
    switch (this.kind) {

      case 0:
        return type.rawType == this.type ? this.adapter : null;

      default:
        // Example: with type InetAddress, a request for one of its subclasses yields a
        // SubtypeFactory, while a request for String yields null.
        return this.type.isAssignableFrom(type.rawType) ? new SubtypeFactory(this, type.rawType) : null;

    }
  }

  @Override
  public String toString() {
    // Kind 0 is labelled type and every other kind typeHierarchy, mirroring the matching rule in
    // a.
    switch (this.kind) {

      case 0:
        StringBuilder sbCase0 = new StringBuilder("Factory[type=");
        sbCase0.append(this.type.getName());
        sbCase0.append(",adapter=");
        sbCase0.append(this.adapter);
        sbCase0.append("]");
        return sbCase0.toString();

      default:
        StringBuilder sbCase1 = new StringBuilder("Factory[typeHierarchy=");
        sbCase1.append(this.type.getName());
        sbCase1.append(",adapter=");
        sbCase1.append(this.adapter);
        sbCase1.append("]");
        return sbCase1.toString();

    }
  }
}
