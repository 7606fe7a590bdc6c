/*
 * Names four digest algorithms, each with a fixed int code.
 */
package com.elvolio.digest.resource;

public enum DigestAlgorithm
{
	MD5(0),
	SHA(1),
	SHA256(2),
	SHA512(3);
	
	private int value;
	
	private DigestAlgorithm(int value)
	{
		this.value = value;
	}
}
