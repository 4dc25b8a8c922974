/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorrerio.monitoring.weblogic;

public class weblogic_property 
{
}
