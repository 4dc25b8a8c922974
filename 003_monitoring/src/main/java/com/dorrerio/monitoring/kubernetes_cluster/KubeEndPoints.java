package com.dorrerio.monitoring.kubernetes_cluster;

public class KubeEndPoints
{
}
