/*
 * A static registry of shared adapter and factory instances, created once at class initialization
 * in declaration order. SingleTypeFactory entries tie one class to one adapter. PrimitiveFactory
 * entries get both the primitive and the boxed Class. Some fields are bare adapters with no type
 * of their own to match. The class is abstract and declares only static fields.
 */
package json.adapters;

import app.gson.adapter.MultiTypeAdapterFactory;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class TypeAdapters {

    /**
     * Kind 0 factories match only their exact class, so a subclass of the listed class is not
     * matched by them.
     */
    public static final SingleTypeFactory classFactory = new SingleTypeFactory(Class.class, new com.google.gson.d(new com.google.gson.c_2(12), 2), 0);

    public static final SingleTypeFactory bitSetFactory = new SingleTypeFactory(BitSet.class, new com.google.gson.d(new com.google.gson.c_2(22), 2), 0);

    /**
     * Bare adapters like this one carry no class to match here, unlike the factories.
     */
    public static final com.google.gson.c_2 booleanAsString = new com.google.gson.c_2(24);

    /**
     * Each PrimitiveFactory is given the primitive class first and the boxed class second.
     */
    public static final PrimitiveFactory booleanFactory = new PrimitiveFactory(Boolean.TYPE, Boolean.class, new com.google.gson.c_2(23));

    public static final PrimitiveFactory byteFactory = new PrimitiveFactory(Byte.TYPE, Byte.class, new com.google.gson.c_2(25));

    public static final PrimitiveFactory shortFactory = new PrimitiveFactory(Short.TYPE, Short.class, new com.google.gson.c_2(26));

    public static final PrimitiveFactory integerFactory = new PrimitiveFactory(Integer.TYPE, Integer.class, new com.google.gson.c_2(27));

    public static final SingleTypeFactory atomicIntegerFactory = new SingleTypeFactory(AtomicInteger.class, new com.google.gson.d(new com.google.gson.c_2(28), 2), 0);

    public static final SingleTypeFactory atomicBooleanFactory = new SingleTypeFactory(AtomicBoolean.class, new com.google.gson.d(new com.google.gson.c_2(29), 2), 0);

    public static final SingleTypeFactory atomicIntegerArrayFactory = new SingleTypeFactory(AtomicIntegerArray.class, new com.google.gson.d(new com.google.gson.c_2(2), 2), 0);

    public static final com.google.gson.c_2 numberAdapter = new com.google.gson.c_2(3);

    public static final PrimitiveFactory characterFactory = new PrimitiveFactory(Character.TYPE, Character.class, new com.google.gson.c_2(6));

    public static final com.google.gson.c_2 stringAdapter = new com.google.gson.c_2(8);

    public static final com.google.gson.c_2 stringLikeAdapter = new com.google.gson.c_2(9);

    public static final com.google.gson.c_2 stringValueAdapter = new com.google.gson.c_2(10);

    public static final SingleTypeFactory stringFactory = new SingleTypeFactory(String.class, new com.google.gson.c_2(7), 0);

    public static final SingleTypeFactory stringBuilderFactory = new SingleTypeFactory(StringBuilder.class, new com.google.gson.c_2(11), 0);

    public static final SingleTypeFactory stringBufferFactory = new SingleTypeFactory(StringBuffer.class, new com.google.gson.c_2(13), 0);

    public static final SingleTypeFactory urlFactory = new SingleTypeFactory(URL.class, new com.google.gson.c_2(14), 0);

    public static final SingleTypeFactory uriFactory = new SingleTypeFactory(URI.class, new com.google.gson.c_2(15), 0);

    /**
     * Kind 1 matches InetAddress and its subclasses, such as Inet4Address, through a
     * SubtypeFactory.
     */
    public static final SingleTypeFactory inetAddressFactory = new SingleTypeFactory(InetAddress.class, new com.google.gson.c_2(16), 1);

    public static final SingleTypeFactory uuidFactory = new SingleTypeFactory(UUID.class, new com.google.gson.c_2(17), 0);

    public static final SingleTypeFactory currencyFactory = new SingleTypeFactory(Currency.class, new com.google.gson.d(new com.google.gson.c_2(18), 2), 0);

    /**
     * Unlike the other entries, calendarFactory is a DelegateAdapter, built with 2 and an adapter.
     */
    public static final DelegateAdapter calendarFactory = new DelegateAdapter(2, new com.google.gson.c_2(19));

    public static final SingleTypeFactory localeFactory = new SingleTypeFactory(Locale.class, new com.google.gson.c_2(20), 0);

    /**
     * Also kind 1, so subclasses of h_2 match as well as h_2 itself.
     */
    public static final SingleTypeFactory jsonElementFactory = new SingleTypeFactory(com.google.gson.h_2.class, new com.google.gson.c_2(21), 1);

    /**
     * objectAdapter is a MultiTypeAdapterFactory built with 5.
     */
    public static final MultiTypeAdapterFactory objectAdapter = new MultiTypeAdapterFactory(5);
}
