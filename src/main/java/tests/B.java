/*
 * Adds nothing to A; constructing it prints this subclass's name instead.
 */
package tests;

class B extends A {
	
}
