/*
 * Maps the configured destination type string to a new data collector for that kind of EMS object,
 * creating a fresh instance on each call.
 */
package com.dorrerio.monitoring.tibco;

public class TibcoDataGenProducerFactory
{
    public static ITibcoDataGenerator getTibcoDataGenrator(ConnectionConfiguration serverConfiguration)
    {
        // A null type, or any string other than the seven exact names below, yields null, so
        // callers must check the result. The comparison is case-sensitive, so queue does not match
        // Queue.
        if(serverConfiguration.getDestinationType() == null)
            return null;
        
        if (serverConfiguration.getDestinationType().equals("Connection"))
        {
            return new TibcoConnectionDataGenrtor();
        }
        else if (serverConfiguration.getDestinationType().equals("Queue"))
        {
            return new TibcoQueueDataGenrtor();
        }
        else if (serverConfiguration.getDestinationType().equals("Topic"))
        {
            return new TibcoTopicDataGenrtor();
        }
        else if (serverConfiguration.getDestinationType().equals("Producer"))
        {
            return new TibcoProducerDataGenrtor();
        }
        else if (serverConfiguration.getDestinationType().equals("Consumer"))
        {
            return new TibcoConsumerDataGenrtor();
        }
        else if (serverConfiguration.getDestinationType().equals("Route"))
        {
            return new TibcoRouteDataGenrtor();
        }
        else if (serverConfiguration.getDestinationType().equals("Durable"))
        {
            return new TibcoDurableDataGenrtor();
        }
        else
            return null;

    }
}
