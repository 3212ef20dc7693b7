/*
 * Prints the runtime class name on construction, so subclasses print their own name.
 */
package tests;

class A {
	
	A() {
		System.out.println(getClass().getName());
	}

}
