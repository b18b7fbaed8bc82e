/*
 * Read-only contract for a pair of strings exposed as key and value.
 */
package com.ralvivia.freja.mobile.core;

public interface CredentialPair {

	String getKey();

	String getValue();

}
