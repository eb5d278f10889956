/*
 * Encodes a graph of plain values (numbers, booleans, strings, arrays, vectors and hashtables)
 * into a tagged binary form and rebuilds it. serialize puts an eight-byte marker before and after
 * one value, and the private write overloads emit a one-byte type code followed by a payload,
 * recursing into container elements. deserialize checks both markers, and readObject dispatches on
 * each type code to a matching read method. Objects implementing VmSerializable are written with a
 * short id per factory class name, and only the first occurrence carries the name; both id maps
 * live in instance fields, so they persist across calls on the same instance.
 */
package com.brarivia.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.util.Arrays;
import net.rim.device.api.util.Comparator;
import net.rim.device.api.util.IntEnumeration;
import net.rim.device.api.util.IntHashtable;
import net.rim.device.api.util.IntIntHashtable;
import net.rim.device.api.util.IntVector;

/**
 * Serializes plain java bundles: hashtables, strings, arrays, numbers
 * and booleans
 */
public class Serializer {

    /**
     * Framing marker written before and after every serialized value; deserialize rejects input
     * whose leading or trailing CHECK_BYTES.length bytes differ from it.
     */
    private static byte[] CHECK_BYTES = "VMSERIAL".getBytes();

    /**
     * Each encoded value begins with one of these codes as a single byte; readObject maps them
     * back, so changing a value makes previously written data unreadable.
     */
    private static final int TYPE_INT = 0x01;
    private static final int TYPE_LONG = 0x02;
    private static final int TYPE_BOOL = 0x03;
    private static final int TYPE_STRING = 0x04;
    private static final int TYPE_INT_INT_HASH = 0x05;
    private static final int TYPE_INT_HASH = 0x06;
    private static final int TYPE_HASH = 0x07;
    private static final int TYPE_VECTOR = 0x08;
    private static final int TYPE_INT_VECTOR = 0x09;
    private static final int TYPE_BYTE_ARRAY = 0x0a;
    private static final int TYPE_INT_ARRAY = 0x0b;
    private static final int TYPE_OBJECT_ARRAY = 0x0c;
    private static final int TYPE_NULL = 0x0d;
    public static final int TYPE_CUSTOM = 0x46;

    /**
     * Static, so it applies to every Serializer instance at once; when true, keys of all hashtable
     * kinds are sorted before writing so equal tables produce identical bytes.
     */
    public static boolean SORT = false;

    /**
     * Serialize an object to a dataoutput.
     * @param o The object to serialize
     * @param out The dataoutput that will receive the serialized result
     * @throws IOException if the dataoutput fails to write all bytes
     */
    public void serialize(Object o, DataOutput out) throws IOException {
        out.write(CHECK_BYTES);
        write(out, o);
        out.write(CHECK_BYTES);
    }

    /**
     * Deserialize an object from a datainput.
     * @param in The datainput to read the object from
     * @return The deserialized object
     * @throws IOException if there were problems reading or deserializing
     */
    public Object deserialize(DataInput in) throws IOException {
        // The same buffer is reused for the trailing marker.
        byte[] checkBytes = new byte[CHECK_BYTES.length];
        in.readFully(checkBytes);
        if (!Arrays.equals(CHECK_BYTES, checkBytes))
            throw new IOException("Serial data does not start with check bytes");

        Object o = readObject(in);

        // A trailing mismatch means the reads drifted out of step with the writes, for example a
        // custom factory consuming fewer or more bytes than vmSerialize produced.
        in.readFully(checkBytes);
        if (!Arrays.equals(CHECK_BYTES, checkBytes))
            throw new IOException("Serial data does not end with check bytes");

        return o;
    }

    protected Object readObject(DataInput in) throws IOException {
        Object o;
        // write(int) on DataOutput emits the low eight bits, so the code is read back unsigned to
        // match.
        int nextType = in.readUnsignedByte();
        switch (nextType) {
            case TYPE_INT:
                o = new Integer(in.readInt()); break;
            case TYPE_LONG:
                o = new Long(in.readLong()); break;
            case TYPE_BOOL:
                o = new Boolean(in.readBoolean()); break;
            case TYPE_STRING:
                o = in.readUTF(); break;
            case TYPE_INT_INT_HASH:
                o = readIntIntHash(in); break;
            case TYPE_INT_HASH:
                o = readIntHash(in); break;
            case TYPE_HASH:
                o = readHash(in); break;
            case TYPE_VECTOR:
                o = readVector(in); break;
            case TYPE_INT_VECTOR:
                o = readIntVector(in); break;
            case TYPE_BYTE_ARRAY:
                o = readByteArray(in); break;
            case TYPE_INT_ARRAY:
                o = readIntArray(in); break;
            case TYPE_OBJECT_ARRAY:
                o = readObjectArray(in); break;
            case TYPE_NULL:
                o = null; break;
            case TYPE_CUSTOM:
                o = readCustom(in); break;
            default:
                throw new IOException("Unknown type during deserialization: " + nextType);
        }
        return o;
    }

    /**
     * Reader side maps a custom id to a factory instance created once; writer side maps a factory
     * class name to its Integer id, with ids handed out from 1 upward.
     */
    private IntHashtable deserializeCustomMap = new IntHashtable();
    private Hashtable serializeCustomMap = new Hashtable();
    private int serializeCustomMapNext = 1;

    /**
     * vmSerialize writes the payload that the named factory's vmDeserialize must read back byte
     * for byte.
     */
    public static interface VmSerializable {
        void vmSerialize(DataOutput o) throws IOException;
        String getSerializableFactoryClassname();
    }

    public static interface VmSerializableFactory {
        Object vmDeserialize(DataInput i) throws IOException;
    }

    /**
     * With factory class "X" first seen as id 1, the stream holds TYPE_CUSTOM, short 1, UTF "X",
     * payload; later objects of "X" hold only TYPE_CUSTOM, short 1, payload, and the cached
     * factory is reused. An unknown id therefore must be followed by a class name.
     */
    private Object readCustom(DataInput in) throws IOException {
        int customType = in.readShort();
        VmSerializableFactory factory = (VmSerializableFactory)deserializeCustomMap.get(customType);
        if(factory == null) {
            String factoryClassname = in.readUTF();
            try {
                // The factory is created by name through newInstance, so it needs a public
                // no-argument constructor.
                Object factoryObj = Class.forName(factoryClassname).newInstance();
                if (!(factoryObj instanceof VmSerializableFactory)) {
                    throw new ClassCastException(factoryObj.getClass().getName() + " is not a VmSerializableFactory");
                }
                factory = (VmSerializableFactory)factoryObj;
            } catch (Exception e) {
                // Any lookup, creation or type failure surfaces as an IOException carrying the
                // class name and the cause's text.
                throw new IOException("Error deserializing '" + factoryClassname + "': " + e.toString());
            }
            deserializeCustomMap.put(customType, factory);
        }
        return factory.vmDeserialize(in);
    }

    /**
     * Orders nulls first, then by descending hashCode: objects with hashes 9 and 5 compare as -1,
     * so the 9 sorts first; equal hashes compare as 0.
     */
    public static class HashComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if(o1 == null && o2 == null) {
                return 0;
            }
            if(o1 == null) {
                return -1;
            }
            if(o2 == null) {
                return 1;
            }
            return o2.hashCode() < o1.hashCode() ? -1 : (o2.hashCode() > o1.hashCode() ? 1 : 0);
        }
    }

    /**
     * The payload is one tagged Object array of alternating key and value, so its length halved
     * gives the table capacity; pairs with a null key or value are skipped.
     */
    private Hashtable readHash(DataInput in) throws IOException {
        Object[] array = (Object[])readObject(in);
        Hashtable rval = new Hashtable(array.length >> 1);
        for(int i = 0; i < array.length; i += 2) {
            if (array[i] != null && array[i+1] != null)
                rval.put(array[i], array[i+1]);
        }
        return rval;
    }

    /**
     * The leading count only sizes the table; keys and values arrive as two separate tagged arrays
     * matched by index, and null values are dropped.
     */
    private IntHashtable readIntHash(DataInput in) throws IOException {
        int size = in.readInt();
        IntHashtable rval = new IntHashtable(size);
        int[] keys = (int[])readObject(in);
        Object[] vals = (Object[])readObject(in);
        for(int i = 0; i < keys.length; i++) {
            int key = keys[i];
            Object val = vals[i];
            if (val != null)
                rval.put(key, val);
        }
        return rval;
    }

    /**
     * Payload is a tagged int array of alternating key and value.
     */
    private IntIntHashtable readIntIntHash(DataInput in) throws IOException {
        int[] array = (int[])readObject(in);
        IntIntHashtable rval = new IntIntHashtable();
        for(int i = 0; i < array.length; i += 2) {
            rval.put(array[i], array[i+1]);
        }
        return rval;
    }

    /**
     * A four-byte length followed by that many raw bytes.
     */
    private byte[] readByteArray(DataInput in) throws IOException {
        int size = in.readInt();
        byte[] buf = new byte[size];
        in.readFully(buf);
        return buf;
    }

    private IntVector readIntVector(DataInput in) throws IOException {
        int[] array = (int[])readObject(in);
        IntVector rval = new IntVector(array.length);
        for(int i = 0; i < array.length; i++) {
            rval.addElement(array[i]);
        }
        return rval;
    }

    /**
     * Each element is a full tagged value, read recursively through readObject.
     */
    private Object[] readObjectArray(DataInput in) throws IOException {
        int size = in.readInt();
        Object[] rval = new Object[size];
        for(int i = 0; i < size; i++) {
            rval[i] = readObject(in);
        }
        return rval;
    }

    /**
     * Null elements of the decoded array are skipped.
     */
    private Vector readVector(DataInput in) throws IOException {
        Object[] array = (Object[])readObject(in);
        Vector rval = new Vector(array.length);
        for(int i = 0; i < array.length; i++) {
            if (array[i] != null)
                rval.addElement(array[i]);
        }
        array = null;
        return rval;
    }

    /**
     * A four-byte count followed by that many four-byte ints.
     */
    private int[] readIntArray(DataInput in) throws IOException {
        int size = in.readInt();
        int[] buf = new int[size];
        for(int i = 0; i < size; i++) {
            buf[i] = in.readInt();
        }
        return buf;
    }

    /**
     * Writes a hashtable with integer keys and object values
     */
    private void write(DataOutput o, IntHashtable h) throws IOException {
        // Layout is TYPE_INT_HASH, the entry count, then a tagged key array and a tagged value
        // array at matching positions. With SORT, {3:"a", 1:"b"} becomes keys [1, 3] and values
        // ["b", "a"].
        int[] ia = new int[h.size()];
        h.keysToArray(ia);
        Object[] oa = new Object[ia.length];

        if (SORT)
            Arrays.sort(ia, 0, ia.length);

        for(int i = 0; i < ia.length; i++) {
            oa[i] = h.get(ia[i]);
        }
        o.write(TYPE_INT_HASH);
        o.writeInt(ia.length);
        write(o, ia);
        write(o,oa);
    }

    /**
     * DataOutput writes each int as four big-endian bytes, so an array of n ints takes 5 + 4n
     * bytes including the code and length.
     */
    private void write(DataOutput o, int[] buf) throws IOException {
        int length = buf.length;
        o.write(TYPE_INT_ARRAY); //type code
        o.writeInt(length);
        for(int i = 0; i < length; i++) {
            o.writeInt(buf[i]);
        }
    }

    /**
     * The element count is written up front and each element then carries its own type code.
     */
    private void write(DataOutput o, Object[] om) throws IOException {
        o.write(TYPE_OBJECT_ARRAY);
        o.writeInt(om.length);
        for (int i = 0; i < om.length; i++) {
            write(o, om[i]);
        }
    }

    private void writeNullObject(DataOutput o) throws IOException {
        o.write(TYPE_NULL);
    }

    private void write(DataOutput o, byte[] buf) throws IOException {
        int length = buf.length;
        o.write(TYPE_BYTE_ARRAY); //type code
        o.writeInt(length); //next 4 bytes contains size
        o.write(buf);
    }

    /**
     * Emitted as a plain int array, so reading this value back yields an int[].
     */
    private void write(DataOutput o, IntVector r) throws IOException {
        int[] ar = new int[r.size()];
        r.copyInto(ar);
        write(o, ar);
    }

    /**
     * Emitted as a plain Object array, so reading this value back yields an Object[].
     */
    private void write(DataOutput o, Vector v) throws IOException {
        Object[] om = new Object[v.size()];
        v.copyInto(om);
        write(o, om);
    }
    private void write(DataOutput o, Hashtable h) throws IOException {
        //First retrieve the list of keys and values
        //Keys are sorted when SORT is set so that serialization is repeatable
        Object[] keysAr = new Object[h.size()];
        // Keys are copied out first so they can be sorted by HashComparator before the values are
        // looked up.
        int i = 0;
        for(Enumeration e = h.keys(); e.hasMoreElements();) {
            keysAr[i++] = e.nextElement();
        }
        if (SORT)
            Arrays.sort(keysAr, new HashComparator());

        // Flattens to key, value, key, value; {"k": 1} becomes TYPE_OBJECT_ARRAY, 2, TYPE_STRING
        // "k", TYPE_INT 1, and reads back as that Object array.
        Vector v = new Vector(h.size() * 2);
        for(i = 0; i < keysAr.length; i++) {
            Object key = keysAr[i];
            Object value = h.get(key);
            if (key != null && value != null) {
                v.addElement(key); //first entry is key
                v.addElement(value); //next entry is corresponding value
            }
        }
        Object[] om = new Object[v.size()];
        v.copyInto(om);
        write(o, om);
    }

    private void write(DataOutput o, IntIntHashtable table) throws IOException {
        // Keys are gathered into an array so they can be sorted numerically before the pairs are
        // appended.
        IntVector v = new IntVector(table.size() << 1);
        int[] keysAr = new int[table.size()];
        int idx = 0;
        for(IntEnumeration keys = table.keys(); keys.hasMoreElements();) {
            keysAr[idx++] = keys.nextElement();
        }
        if (SORT)
            Arrays.sort(keysAr, 0, keysAr.length);

        for (int j = 0; j < keysAr.length; j++) {
            int key = keysAr[j];
            int val = table.get(key);
            v.addElement(key); //first entry is key
            v.addElement(val); //next entry is corresponding value
        }
        // Written as a tagged int array of alternating key and value, which reads back as an
        // int[].
        int[] ar = new int[v.size()];
        v.copyInto(ar);
        write(o, ar);
    }


    /**
     * Checks run in this order and the first matching type wins; anything unmatched, including
     * objects not listed here, goes to writeCustom.
     */
    private void write(DataOutput o, Object obj) throws IOException {
        if (obj == null) {
            //everything starts with 1-byte object type code
            writeNullObject(o);
            return;
        }
        if (obj instanceof Long) {
            //everything starts with 1-byte object type code
            o.write(TYPE_LONG);
            o.writeLong(((Long)obj).longValue());
            return;
        }
        if (obj instanceof Integer) {
            //everything starts with 1-byte object type code
            o.write(TYPE_INT);
            o.writeInt(((Integer)obj).intValue());
            return;
        }
        if (obj instanceof Boolean) {
            //everything starts with 1-byte object type code
            o.write(TYPE_BOOL);
            o.writeBoolean(((Boolean)obj).booleanValue());
            return;
        }
        if (obj instanceof String) {
            //everything starts with 1-byte object type code
            o.write(TYPE_STRING);
            o.writeUTF((String)obj);
            return;
        }

        if (obj instanceof byte[]) {
            write(o, (byte[])obj);
            return;
        }
        if (obj instanceof int[]) {
            write(o, (int[])obj);
            return;
        }
        if (obj instanceof IntVector) {
            write(o, (IntVector)obj);
            return;
        }
        if (obj instanceof Vector) {
            write(o, (Vector)obj);
            return;
        }
        if (obj instanceof IntIntHashtable) {
            write(o, (IntIntHashtable)obj);
            return;
        }
        if (obj instanceof IntHashtable) {
            write(o, (IntHashtable)obj);
            return;
        }
        if (obj instanceof Hashtable) {
            write(o, (Hashtable)obj);
            return;
        }
        // Any reference array, such as a String[], lands here and is written element by element.
        if (obj instanceof Object[]) {
            write(o, (Object[])obj);
            return;
        }
        writeCustom(o, obj);
    }

    /**
     * Objects that are not VmSerializable are rejected before any byte is written for them.
     */
    private void writeCustom(DataOutput o, Object obj) throws IOException {
        if (!(obj instanceof VmSerializable)) {
            throw new IOException("Attempting to serialize unserializable object " + obj.getClass().getName());
        }
        o.write(TYPE_CUSTOM);
        VmSerializable ser = (VmSerializable)obj;

        String className = ser.getSerializableFactoryClassname();
        Integer type = (Integer)serializeCustomMap.get(className);

        // The first object for a factory class gets the next id and the class name inline; later
        // ones reuse the stored id, which readCustom resolves from its own cache.
        if(type == null) { //first writing
            int newType = serializeCustomMapNext++;
            o.writeShort(newType);
            o.writeUTF(className);
            serializeCustomMap.put(className, new Integer(newType));
        } else {
            o.writeShort(type.intValue());
        }
        // The payload follows the id header, and only the factory knows its length, so its reads
        // must match these writes exactly.
        ser.vmSerialize(o);
    }

    /**
     * Changes the static flag for every instance, including any serialization already running on
     * another thread.
     */
    public static void setSort(boolean sort) {
        SORT = sort;
    }
}
