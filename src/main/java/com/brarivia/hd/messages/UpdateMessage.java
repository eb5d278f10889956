/*
 * Carries a summary and a detail text announcing received updates, and writes and reads them
 * through the Serializer's VmSerializable contract. The public constructors turn one ChangeSet, or
 * a Vector of them, into a detail string with one ChangeSet per line, always paired with the
 * summary "Updates received" and hasDetail true. vmSerialize writes a version byte, two UTF
 * strings and a boolean, and vmDeserialize reads them back in the same order. The nested factory,
 * named by getSerializableFactoryClassname, forwards to vmDeserialize to rebuild the message, and
 * null strings come back as empty strings after a round trip.
 */
package com.brarivia.hd.messages;

import com.brarivia.hd.model.ChangeSet;
import com.brarivia.util.Serializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * Message describing received updates. Holds a summary and a detail text, which can be built from one or more
 * ChangeSets.
 */
public class UpdateMessage implements Serializer.VmSerializable {
    private String detail;
    private String summary;
    private boolean hasDetail;

    /**
     * Restores field values exactly as given; vmDeserialize uses it so a decoded message keeps
     * whatever summary was stored.
     */
    protected UpdateMessage(final String detail, final String summary, final boolean hasDetail) {
        this.detail = detail;
        this.summary = summary;
        this.hasDetail = hasDetail;
    }

    public UpdateMessage(final ChangeSet changeSet)
    {
        // Wraps the single set in a one-element Vector so that both public constructors share
        // buildDetail.
        this(buildVector(changeSet));
    }

    public UpdateMessage(final Vector changeSets)
    {
        this(buildDetail(changeSets), "Updates received", true);
    }

    public String getDetail() {
        return detail;
    }

    public String getSummary() {
        return summary;
    }

    public boolean hasDetail() {
        return hasDetail;
    }

    // VmSerializable interface

    /**
     * {@inheritDoc}
     */
    public String getSerializableFactoryClassname() {
        // Names the nested factory whose vmDeserialize reads back exactly what vmSerialize writes.
        return UpdateMessageFactory.class.getName();
    }

    /**
     * {@inheritDoc}
     */
    public void vmSerialize(final DataOutput out) throws IOException {

        // write(int) emits only the low byte, here 1; vmDeserialize reads it with readUnsignedByte
        // and rejects anything above 1.
        out.write(1); // Write version

        // ////////////////////////////////////////////////
        // Actual Data Members
        // ////////////////////////////////////////////////

        // Null strings are written as empty strings
        out.writeUTF(detail == null ? "" : detail);
        out.writeUTF(summary == null ? "" : summary);
        // The order of these three writes must match the three reads in vmDeserialize.
        out.writeBoolean(hasDetail);
    }

    public static UpdateMessage vmDeserialize(final DataInput in) throws IOException {

        // Version Information
        final int version = in.readUnsignedByte();

        // Versions 0 and 1 are accepted; a stream in a newer format fails before any field is
        // read.
        if (version > 1) {
            throw new IOException("Written with later version");
        }

        // ////////////////////////////////////////////////
        // Actual Data Members
        // ////////////////////////////////////////////////

        final String detail = in.readUTF();
        final String summary = in.readUTF();
        final boolean hasDetail = in.readBoolean();

        // A null detail or summary was written as "", so it comes back as "" rather than null.
        return new UpdateMessage(detail, summary, hasDetail);
    }

    public static class UpdateMessageFactory implements Serializer.VmSerializableFactory {
        /**
         * {@inheritDoc}
         */
        public Object vmDeserialize(final DataInput in) throws IOException {
            return UpdateMessage.vmDeserialize(in);
        }
    }

    // Create a string from a Vector of ChangeSets
    private static String buildDetail(final Vector changeSets) {
        final StringBuffer ret = new StringBuffer();
        // A null Vector yields an empty detail string.
        if (changeSets != null) {
	        for (int i = 0; i < changeSets.size(); i++) {
	        	final ChangeSet set = (ChangeSet)(changeSets.elementAt(i));
	            // Every element must be a ChangeSet or the cast throws ClassCastException; two
	            // sets rendering as "A" and "B" give "A\nB\n", with a trailing newline.
	            ret.append(set.toString());
	            ret.append('\n');
	        }
        }
        return ret.toString();
    }

    private static Vector buildVector(final ChangeSet changeSet)
    {
    	Vector v = new Vector();
    	v.addElement(changeSet);
    	return v;
    }
}
