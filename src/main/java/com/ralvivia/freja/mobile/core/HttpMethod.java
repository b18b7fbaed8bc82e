package com.ralvivia.freja.mobile.core;

public enum HttpMethod {
	// supported method get and post
	GET, POST
}
