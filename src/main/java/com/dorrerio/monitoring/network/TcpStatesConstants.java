/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrerio.monitoring.network;

public class TcpStatesConstants {
}
