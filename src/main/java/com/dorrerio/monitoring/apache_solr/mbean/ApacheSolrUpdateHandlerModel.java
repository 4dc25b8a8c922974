package com.dorrerio.monitoring.apache_solr.mbean;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * One update handler sample, fourteen values in this order: commits, autocommits, optimizes,
 * rollbacks, expungeDeletes, docsPending, adds, deletesById, deletesByQuery, errors,
 * cumulative_adds, cumulative_deletesById, cumulative_deletesByQuery, cumulative_errors.
 */
public class ApacheSolrUpdateHandlerModel implements Model
{
  private long[] values = new long[ATTRIBUTES.length];

  /** The update handler attributes, in the order they are printed. */
  public static final String[] ATTRIBUTES = {"commits", "autocommits", "optimizes", "rollbacks", "expungeDeletes",
      "docsPending", "adds", "deletesById", "deletesByQuery", "errors", "cumulative_adds", "cumulative_deletesById",
      "cumulative_deletesByQuery", "cumulative_errors"};

  private String separator = " ";

  /** Sets the value of the attribute with the given name; other names are ignored. */
  public void setValue(String attribute, long value)
  {
    for (int i = 0; i < ATTRIBUTES.length; i++)
      if (ATTRIBUTES[i].equalsIgnoreCase(attribute))
        values[i] = value;
  }

  @Override
  public String printResult()
  {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < values.length; i++)
    {
      if (i > 0)
        result.append(separator);
      result.append(Utils.fmtDouble(values[i]));
    }
    return result.toString();
  }

  @Override
  public String toString()
  {
    return "ApacheSolrUpdateHandlerModel " + java.util.Arrays.toString(values);
  }
}
