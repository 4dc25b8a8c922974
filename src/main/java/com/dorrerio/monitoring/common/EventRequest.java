/*
 * Wraps a list of ActiveEvent objects that starts empty; setEvents replaces the list and toString
 * prints it.
 */
package com.dorrerio.monitoring.common;

import java.util.ArrayList;
import java.util.List;

public class EventRequest 
{

  private List<ActiveEvent> events = new ArrayList<ActiveEvent>();

  public List<ActiveEvent> getEvents() 
  {
    return events;
  }

  public void setEvents(List<ActiveEvent> events) 
  {
    this.events = events;
  }

  @Override
  public String toString() 
  {
    return "EventRequest [events=" + events + "]";
  }
  
  
}
