/*
 * Holds one method that throws IllegalArgumentException on every call.
 */
package com.nhn.pwe.android.mail.core.provider.store;

public class DummyClass {

	public void testMethod(){

		throw new IllegalArgumentException("illegal args");
	}
}
