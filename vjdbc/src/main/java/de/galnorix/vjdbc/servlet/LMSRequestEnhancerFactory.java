/*
 * Returns a new enhancer per call; the cookies themselves live in a shared static map.
 */
package de.galnorix.vjdbc.servlet;

public class LMSRequestEnhancerFactory implements RequestEnhancerFactory {

	public RequestEnhancer create() {
		return new LMSRequestEnhancer();
	}
	
}
