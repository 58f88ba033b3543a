/*
 * Callback that takes one untyped message object, so implementers must test and cast it
 * themselves.
 */
package com.galsatix.darkchess;

public interface NetClientInterface
{

	void onMessage(Object msgobj);

}
