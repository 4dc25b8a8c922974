/*
 * Accepts file names that match a wildcard pattern, case-insensitively, over the whole name. Each
 * * becomes a regex character class, but other characters stay regex, so *.log also matches
 * app_log.
 */
package com.dorrerio.monitoring.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CustomFileFilter implements FilenameFilter 
{
  String fileNamePattern = "";
  
  public CustomFileFilter(String fileNamePattern) 
  {
    this.fileNamePattern = fileNamePattern.replace("*", "[a-zA-Z0-9_\\s\\W.]*");
  }

  @Override
  public boolean accept(File dir, String name) 
  { 
    Pattern pattern = Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE);

    Matcher matcher = pattern.matcher(name);    

    return matcher.matches();
  }
}
