/*
 * Holds a flag that is true when assertions are off for ProjectSchema.
 */
package com.lanreren.app.serial;

final class HClosure {
	static final boolean $assertionsOff = !ProjectSchema.class.desiredAssertionStatus();
}
