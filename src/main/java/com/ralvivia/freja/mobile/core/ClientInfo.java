/*
 * Payload carrying an application version and Diffie-Hellman parameters, both strings set once by
 * the constructor and exposed only through getters.
 */
package com.ralvivia.freja.mobile.core;

public class ClientInfo implements Payload {

	private String applicationVersion;
	private String dhParameters;

	public ClientInfo(String applicationVersion, String dhParameters) {
		this.applicationVersion = applicationVersion;
		this.dhParameters = dhParameters;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public String getDhParameters() {
		return dhParameters;
	}

}
