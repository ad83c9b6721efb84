/*
 * Part of the Socialize stand-in (see com.lorlanix.Socialize): an error that a listener is told of.
 */
package com.lorlanix.error;

public class SocializeException extends Exception {
}
