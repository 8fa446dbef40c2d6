/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.zenvalin.magazine;

public class DataBindingTriggerClass {

}
