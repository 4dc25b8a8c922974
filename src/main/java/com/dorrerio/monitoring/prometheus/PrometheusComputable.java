/*
 * Generic contract for computing a value of type V from an argument of type A.
 */
package com.dorrerio.monitoring.prometheus;

public interface PrometheusComputable <A, V>
{
    V processValue(A arg);
}
