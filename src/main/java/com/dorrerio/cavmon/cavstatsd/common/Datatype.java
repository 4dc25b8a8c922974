/*
 * Metric kinds; TIMERS selects the timer update path in CavStatsdProducer.
 */
package com.dorrerio.cavmon.cavstatsd.common;

public enum Datatype {

    NOTFOUND,
    COUNT,
    GAUGE,
    TIMING,
    TIMERS,
    MIN,
    MAX,
    AVG,
    INVALIDDATATYPE;
}
