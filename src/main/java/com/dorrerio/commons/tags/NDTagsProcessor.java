package com.dorrerio.commons.tags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the agent's TAGS and ATTRIBUTES keywords before they are sent to the controller: each
 * $NAME or ${NAME} in the text is replaced by the environment variable NAME, or else by the
 * keyword NAME of the cmon.properties file. A reference that neither holds stays as written.
 */
public class NDTagsProcessor
{
  private static final Pattern REF = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)");
  private String cmonPropertyFilePath;

  public NDTagsProcessor(String cmonPropertyFilePath)
  {
    this.cmonPropertyFilePath = cmonPropertyFilePath;
  }

  /**
   * @param tags the keyword's value, e.g. "env=prod,host=$HOSTNAME"
   * @param mode 1 to resolve the references; any other mode returns the text as given
   * @return the resolved text, or null when tags is null or cmon.properties can't be read
   */
  public String processTags(String tags, int mode)
  {
    if(tags == null || mode != 1)
      return tags;

    Map<String, String> properties = new HashMap<String, String>();
    File propertyFile = new File(cmonPropertyFilePath);
    if(propertyFile.exists())
    {
      try (BufferedReader br = new BufferedReader(new FileReader(propertyFile)))
      {
        String line;
        while((line = br.readLine()) != null)
        {
          if(line.startsWith("#"))
            continue;
          String[] kv = line.split("=", 2);
          if(kv.length == 2)
            properties.put(kv[0].trim(), kv[1].trim());
        }
      }
      catch(Exception e)
      {
        return null;
      }
    }

    Matcher m = REF.matcher(tags);
    StringBuffer sb = new StringBuffer();
    while(m.find())
    {
      String name = m.group(1) != null ? m.group(1) : m.group(2);
      String value = System.getenv(name);
      if(value == null)
        value = properties.get(name);
      m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
