/*
 * Builds integer-keyed tables of growing variety and checks that Serializer reproduces them byte
 * for byte. generateTestIntHash adds more kinds of entry as its steps argument rises, and test
 * runs steps 0 to 19 through three serialize passes with a deserialization between each pair. The
 * first and third byte streams are compared; on a mismatch all three tables are printed through
 * dumpIntHash and the run stops, and any thrown error is printed and also stops it. TestObject and
 * TestObjectFactory supply a custom VmSerializable type whose write and read layouts match.
 */
package com.brarivia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.util.Arrays;
import net.rim.device.api.util.IntEnumeration;
import net.rim.device.api.util.IntHashtable;
import net.rim.device.api.util.IntIntHashtable;
import net.rim.device.api.util.IntVector;

public class TestSerializer
{
    /**
     * Each steps threshold returns early, so a step adds at most one key and some add none: 0
     * gives only key 100, 1 adds 101, 2 only lengthens the buffer, 3 adds 102, 4 adds 105, 5 adds
     * 108, 6 adds 109, 7 through 10 add nothing, and 11 through 19 add 149, 150, 151, 160, 165,
     * 190, 191, 200 and 201 in turn.
     */
    public static IntHashtable generateTestIntHash(int steps)
    {
        IntHashtable table = new IntHashtable();

        table.put(100, "Blah blah blah");
        if (steps >=1)
        {
            // String data
            StringBuffer b = new StringBuffer(100000);
            // 1200 repeats of the 12-character block give a 14400-character string for key 101;
            // after the append, key 102 holds 14404 characters.
            for (int i = 0; i < 1200; i++)
            {
                b.append("abcdefghijkl");
            }

            table.put(101, b.toString());
            if (steps < 2)
            {
                return table;
            }

            // Put in slightly different version
            b.append("Blah");
            if (steps < 3)
            {
                return table;
            }
            table.put(102, b.toString());
            if (steps < 4)
            {
                return table;
            }

            table.put(105, new Integer(100));
            if (steps < 5)
            {
                return table;
            }
            table.put(108, new Long(1000));
            if (steps < 6)
            {
                return table;
            }
            // Byte data
            table.put(109, b.toString().getBytes());
            if (steps < 8)
            {
                return table;
            }

            // Add some ints to be used for the Int array and IntVector
            int[] myInt = new int[2000];
            if (steps < 9)
            {
                return table;
            }
            IntVector iv = new IntVector(2000);
            if (steps < 10)
            {
                return table;
            }
            IntIntHashtable intintHash = new IntIntHashtable();
            if (steps < 11)
            {
                return table;
            }

            // Fills all three containers with the same 2000 values, and the int-to-int table maps
            // i to 5000 - i, so 0 maps to 5000 and 1999 maps to 3001.
            for (int i = 0; i < myInt.length; i++)
            {
                myInt[i] = i;
                iv.addElement(i);
                intintHash.put(i, 5000 - i);
            }
            table.put(149, intintHash);
            if (steps < 12)
            {
                return table;
            }
            table.put(150, myInt);
            if (steps < 13)
            {
                return table;
            }
            table.put(151, iv);
            if (steps < 14)
            {
                return table;
            }

            // Add boolean
            table.put(160, new Boolean(true));

            // Hashtable copy of the entries added so far
            Hashtable h = new Hashtable();
            // Copies the entries present so far, keys 100 through 160, into a Hashtable keyed by
            // Integer, so key 165 nests a second table that holds the same value objects.
            IntEnumeration ie = table.keys();
            while (ie.hasMoreElements())
            {
                int key = ie.nextElement();
                h.put(new Integer(key), table.get(key));
            }

            if (steps < 15)
            {
                return table;
            }
            table.put(165, h);

            // The vector reuses the string stored under 102 and the byte array stored under 109,
            // so those objects are reachable twice in the table.
            Vector v = new Vector();
            v.addElement(table.get(102));
            v.addElement(table.get(109));
            if (steps < 16)
            {
                return table;
            }
            table.put(190, v);

            // Only the first two of the four slots are filled, so the array also carries two null
            // elements.
            Object [] oa = new Object[4];
            oa[0] = table.get(100);
            oa[1] = table.get(108);
            if (steps < 17)
            {
                return table;
            }
            table.put(191, oa);

            if (steps < 18)
            {
                return table;
            }
            table.put(200, new TestObject("Foo1"));

            if (steps < 19)
            {
                return table;
            }
            table.put(201, new TestObject("Foo2"));
        }

        return table;
    }

    /**
     * Each pass uses fresh Serializer instances. Comparing the third stream with the first checks
     * both that deserialization restores what was written and that writing the restored table
     * produces the same bytes again.
     */
    public static void test()
    {
        for (int i = 0; i < 20; i++)
        {
            try
            {
                Serializer.setSort(true);

                IntHashtable t0 = generateTestIntHash(i);
                ByteArrayOutputStream b1 = new ByteArrayOutputStream();
                DataOutputStream o1 = new DataOutputStream(b1);
                Serializer s = new Serializer();
                s.serialize(t0, o1);

                IntHashtable t2 = (IntHashtable)new Serializer().deserialize(new DataInputStream(new ByteArrayInputStream(b1.toByteArray())));
                ByteArrayOutputStream b2 = new ByteArrayOutputStream();
                DataOutputStream o2 = new DataOutputStream(b2);
                s = new Serializer();
                s.serialize(t2, o2);

                IntHashtable t3 = (IntHashtable)new Serializer().deserialize(new DataInputStream(new ByteArrayInputStream(b2.toByteArray())));
                ByteArrayOutputStream b3 = new ByteArrayOutputStream();
                DataOutputStream o3 = new DataOutputStream(b3);
                s = new Serializer();
                s.serialize(t3, o3);

                if (Arrays.equals(b3.toByteArray(), b1.toByteArray()))
                {
                    System.err.println("TEST " + i + " PASSED!");
                }
                else
                {
                    System.err.println("TEST " + i + " FAILED!");
                    System.err.println("Hash 1: ");
                    dumpIntHash(t0);
                    System.err.println("Hash 2: ");
                    dumpIntHash(t2);
                    System.err.println("Hash 3:");
                    dumpIntHash(t3);
                    break;
                }
            }
            catch (OutOfMemoryError e)
            {
                System.err.println("Error testing (" + i + "): " + e.toString());
                break;
            }
            catch (Throwable e)
            {
                System.err.println("Error testing (" + i + "): " + e.toString());
                break;
            }
        }
    }

    /**
     * Prints entries in ascending key order, one key: value line per entry.
     */
    public static void dumpIntHash(IntHashtable h)
    {
        int[] a = new int[h.size()];
        Object value;
        h.keysToArray(a);
        Arrays.sort(a, 0, a.length);
        for (int i = 0; i < a.length; i++)
        {
            value = h.get(a[i]);

            System.err.print(a[i]);
            System.err.print(": ");
            System.err.println(value.toString());
        }
    }

    /**
     * Writes one optional string as a presence flag followed, only when the string is non-null, by
     * the string in writeUTF's modified UTF-8 form.
     */
    public static class TestObject implements Serializer.VmSerializable
    {
        public String myString = null;

        public TestObject(String s)
        {
            myString = s;
        }

        /**
         * Names the nested factory class whose vmDeserialize reads this object's layout back.
         */
        public String getSerializableFactoryClassname()
        {
            return TestObjectFactory.class.getName();
        }

        public void vmSerialize(DataOutput o) throws IOException
        {
            if (myString == null)
            {
                o.writeBoolean(false);
            }
            else
            {
                o.writeBoolean(true);
                o.writeUTF(myString);
            }
        }
    }

    public static class TestObjectFactory implements Serializer.VmSerializableFactory
    {
        /**
         * Reads the layout that TestObject.vmSerialize writes: the flag first, then the string
         * only when the flag is true, so a null string comes back as null.
         */
        public Object vmDeserialize(DataInput i) throws IOException
        {
            boolean hasString = i.readBoolean();
            TestObject object;

            if (hasString)
            {
                object = new TestObject(i.readUTF());
            }
            else
            {
                object = new TestObject(null);
            }
            return object;
        }
    }
}
