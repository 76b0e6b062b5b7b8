/*
 * Declares an empty public class with no fields or methods, leaving only Java's implicit
 * no-argument constructor.
 */
package com.chinamobile.ots.engine.init;

public class EngineInitManager {

}
