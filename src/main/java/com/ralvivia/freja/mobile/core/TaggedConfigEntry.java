/*
 * Holder pairing an MdsEndpoint with an optional label and byte data. The constructor copies the
 * array and clones the endpoint, and clone() repeats those copies through it.
 */
package com.ralvivia.freja.mobile.core;

import java.util.Arrays;

public class TaggedConfigEntry {
	private final MdsEndpoint entry;
	private final String label;
	private final byte[] data;

	public TaggedConfigEntry(MdsEndpoint entry) {
		// The single-argument form uses a null label and empty data.
		this(null, new byte[0], entry);
	}

	public TaggedConfigEntry(String label, byte[] data, MdsEndpoint mds) {
		this.label = label;
		// data must not be null. Keeping a copy means later changes to the caller's array do not
		// reach this entry.
		this.data = Arrays.copyOf(data, data.length);
		this.entry = mds.clone();
	}

	@Override
	public TaggedConfigEntry clone() {
		return new TaggedConfigEntry(label, data, entry);
	}

	public MdsEndpoint getEntry() {
		return entry;
	}

	public String getLabel() {
		return label;
	}

	public byte[] getData() {
		return data;
	}

}
