/*
 * Orders files oldest first by last-modified time and breaks ties by name, so with equal times
 * a.txt comes before b.txt.
 */
package com.dorrerio.monitoring.common;

import java.io.File;
import java.util.Comparator;

class CustomComparator implements Comparator<File> 
{

  @Override
  public int compare(File o1, File o2) 
  {
    long lFirst = o1.lastModified();
    long lSecond = o2.lastModified();

    if (lFirst < lSecond)
      return -1;
    else if (lFirst > lSecond)
      return 1;
    else 
    {
      if (!o1.getName().equals(o2.getName()))
        return o1.getName().compareTo(o2.getName());
      else
        return 0;
    }
  }
}
