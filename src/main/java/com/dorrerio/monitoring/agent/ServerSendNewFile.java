/*
 * Watches a directory for files added after a baseline and streams each new file to a peer, using
 * whichever transport was passed to the constructor: a Server or a RunCommandExecutor.
 * genNewFilesStart() must be called first. It parses the stabilization options, resolves the
 * directory, records the regular files already present as known, and replies with their count.
 * Each getNewFiles() call lists the directory again and picks regular files not yet known. It can
 * wait for those files to stop growing or to end with a matching last line. It drops unstable or
 * unreadable files from both lists so that a later call retries them, then sends a header naming
 * the files followed by each file's size, name and bytes. existFileList, dirFileObj, filePattern
 * and the parsed options are the state shared between calls.
 */
package com.dorrerio.monitoring.agent;

import com.dorrerio.monitoring.agent.registration.executor.RunCommandExecutor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ServerSendNewFile {
  private static String className = "ServerSendNewFile";
  
  private Server server = null;
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;

  /**
   * Mode values are read from the first comma-separated field of the options string; any other
   * number is stored but leads to no checking in getNewFiles().
   */
  private static final int DO_NOT_CHECK = 0;
  private static final int CHECK_SIZE   = 1;
  private static final int CHECK_Pattern  = 2;

  private int  stablizationMode = DO_NOT_CHECK;
  /**
   * With these defaults, applyOptions() waits at most about ten seconds, in ten rounds of one
   * second.
   */
  private long interval = 1000; // in ms
  private int maxLimit = 10;    // number of times to check
  private String lastLinePattern = "";
  private String filePattern = null;
  /**
   * Set only in pattern mode when a pattern field is present.
   */
  PatternMatcher matcher = null;

  RunCommandExecutor executor = null;

  /**
   * Created by genNewFilesStart() and grown by getNewFiles(), so getNewFiles() relies on
   * genNewFilesStart() having run on this instance.
   */
  private List<File> existFileList = null;
  private File dirFileObj = null; 
  
  public ServerSendNewFile(Server server, CmonLog cmonLog, CmonConfig cmonConfig) {
    cmonLog.debugLog(className, "ServerSendNewFile", "", "", "Method called.");
    this.server = server;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.cmonUtils = new CmonUtils(cmonConfig, this.cmonLog, "");
  }

  public ServerSendNewFile(RunCommandExecutor executor, CmonLog cmonLog, CmonConfig cmonConfig) {
    cmonLog.debugLog(className, "ServerSendNewFile", "", "", "Method called.");
    this.executor = executor;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.cmonUtils = new CmonUtils(cmonConfig, this.cmonLog, "");
  }

  /**
   * Uses the server when this object was built with one, otherwise the executor.
   */
  private boolean sendOutput(String s) {
    int len = 0;
    if(server != null)
      return (server.sendOutput(s));
    else
      return (executor.sendOutput(s));
  }
  
  /**
   * Size mode reads "mode,interval,maxLimit" and pattern mode reads
   * "mode,pattern,interval,maxLimit". For example, "1,500,6" gives size mode with 500 ms and 6
   * checks, and "2,.*DONE,2000,5" gives pattern mode with 2000 ms and 5 checks. Because fields are
   * split on commas, a pattern cannot contain a comma. A null options string is caught by the
   * outer handler and leaves the previous mode in place.
   */
  private void parseOptions(String options)
  {
    int intialMode = 0;
    try {
      cmonLog.debugLog(className, "parseOptions", "", "", "Options are = " + options);
      String[] tmpArr = options.split(",");
      
      try
      { 
        // A non-numeric first field falls back to no checking.
        intialMode = Integer.parseInt(tmpArr[0]);
        this.stablizationMode = intialMode;
      }
      catch(Exception ex)
      {
        cmonLog.errorLog(className, "parseOptions", "", "", "stablizationMode should be neumeric value, setting default option = 0");
        stablizationMode = DO_NOT_CHECK;
      }

      if(stablizationMode == CHECK_SIZE)
      {
        // If either number is missing in size mode, interval and maxLimit keep their current
        // values, which are the defaults unless an earlier call on this instance changed them.
        if(tmpArr.length > 2)
        {
          try
          {
            interval = Integer.parseInt(tmpArr[1]);
            maxLimit = Integer.parseInt(tmpArr[2]);
            cmonLog.debugLog(className, "parseOptions", "", "", "interval = " + interval + ", max limit = " + maxLimit);
          }
          catch(Exception ex)
          {
            cmonLog.errorLog(className, "parseOptions", "", "", "Interval or Max Count is given non neumeric value: " + tmpArr[1] + " or " + tmpArr[2] + ", Setting default value 1000 and 10");
            interval = 1000; maxLimit = 10;
          }
        }
        else
          cmonLog.errorLog(className, "parseOptions", "", "", "Interval or Max Count Need to provide, Setting default value 1000 and 10");
      }
      if(stablizationMode == CHECK_Pattern)
      {
        if(tmpArr.length > 1)
        {
          lastLinePattern = tmpArr[1];
          // The pattern is converted so that each '*' stands for any run of characters.
          matcher = new PatternMatcher(lastLinePattern);
        }
        else
          cmonLog.errorLog(className, "parseOptions", "", "", "Pattern is not provided, so all fills of given directory will  be taken");
        
        // In pattern mode the interval and count are taken from the third and fourth fields; if
        // either is missing, both are reset to the defaults.
        if(tmpArr.length > 3)
        {
          try
          {
            interval = Integer.parseInt(tmpArr[2]);
            maxLimit = Integer.parseInt(tmpArr[3]);
          }
          catch(Exception ex)
          {
            cmonLog.errorLog(className, "parseOptions", "", "", "Interval or Max Count is given non neumeric value: " + tmpArr[1] + " or " + tmpArr[2] + ", Setting default value 1000 and 10");
            interval = 1000; maxLimit = 10;
          }
        }
        else
        {
          interval = 1000; maxLimit = 10;
        }
      }
      cmonLog.debugLog(className, "parseOptions", "", "", "Following stablization mode will be applied : " + stablizationMode);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseOptions", "", "", "Exception in parsing given options", ex);
    }
  }
  
  /**
   * First takes a snapshot of every file's size. Then, for up to maxLimit rounds, sleeps for
   * interval and rechecks only the files not yet stable, stopping early once all are stable. In
   * size mode a file becomes stable once its length has not grown since the previous check: sizes
   * 100, 150, 150 give unstable after the first round and stable after the second. If maxLimit or
   * interval is not positive, no round runs, so every file stays unstable and is removed.
   */
  private void applyOptions(List<File> newFiles) 
  {
    try 
    {
      cmonLog.debugLog(className, "applyOptions", "", "", "method called");

      //Assumption: If non of the file get stable, one can retry for another files
      List<FileInfo> files  = new ArrayList<FileInfo>();
      int stableCount = 0;
      
      for(int i=0; i < newFiles.size(); i++)
      {
        FileInfo fInfo = new FileInfo(newFiles.get(i));
        // Previous and current sizes start out equal, so the first check compares against the size
        // at discovery.
        fInfo.setCurrSize(newFiles.get(i).length()); 
        fInfo.setPrevSize(newFiles.get(i).length());
        fInfo.setLastModifiedTime(newFiles.get(i).lastModified());
        fInfo.setStable(false);
        files.add(fInfo); 
      }
      
      if((maxLimit > 0) && (interval > 0))
      {
        for(int i=0; i<maxLimit; i++)
        {
          cmonLog.debugLog(className, "applyOptions", "", "", "Sleeping for " + (interval/1000) + " Secs to stablize the file, if file is written mode. Retry Count = " + (i+1));
          Thread.sleep(interval);

          for(int j=0; j<files.size();j++)
          {
            // This break leaves only the per-file loop; the check after it ends the round loop.
            if(stableCount == files.size())
            {
              cmonLog.debugLog(className, "applyOptions", "", "", "All files are in stable mode.");
              break;
            }

              FileInfo fInfo = files.get(j);
              if(fInfo.isStable())
                cmonLog.debugLog(className, "applyOptions", "", "", "File - " + fInfo.getFile().getAbsolutePath() + " is in stable mode.");
              else
              {
                File f = fInfo.getFile();
                fInfo.setCurrSize(f.length());
                fInfo.setLastModifiedTime(f.lastModified());
                if(stablizationMode == CHECK_SIZE)
                {
                  // Only growth counts as instability; an unchanged or smaller size marks the file
                  // stable.
                  if(fInfo.getCurrSize() > fInfo.getPrevSize())
                  {
                    cmonLog.debugLog(className, "applyOptions", "", "", "File - " + f.getAbsolutePath() + " is not stable, Prev Size = " + fInfo.getPrevSize() + ", Curr Size = " + fInfo.getCurrSize());
                    fInfo.setPrevSize(f.length());
                    fInfo.setStable(false);
                  } 
                  else
                  {
                    fInfo.setPrevSize(f.length());
                    fInfo.setStable(true);
                    stableCount++;
                    cmonLog.debugLog(className, "applyOptions", "", "", "Setting File - " + fInfo.getFile().getAbsolutePath() + " is in stable mode.");
                  }
                }
                if(stablizationMode == CHECK_Pattern)
                {
                  // Pattern mode ignores size and marks a file stable only when its last non-blank
                  // line fully matches the converted pattern.
                  if(matchPattern(getlastLine(f), matcher))
                  {
                    cmonLog.debugLog(className, "applyOptions", "", "", "Last Line pattern is matched for file - " + f.getAbsolutePath());
                    fInfo.setStable(true);
                    stableCount++;
                  }
                  else
                  {
                    cmonLog.debugLog(className, "applyOptions", "", "", "Last Line pattern is not matched for file - " + f.getAbsolutePath());
                    fInfo.setStable(false);
                  }
                }
              }
          }
          
          if(stableCount == files.size())
          {
            break;
          }
        }  
      }
      
      StringBuffer sb = new StringBuffer();
      for(int i=0; i<files.size(); i++)
      {
        FileInfo fInfo = files.get(i);
        if(!fInfo.isStable())
        {
          //If File is Not Stable so remove the file from EXIST_FILE_LIST, so that next request will not send this file
          existFileList.remove(existFileList.indexOf(fInfo.getFile()));
          // newFiles is the caller's list, so the removal also keeps the file out of the current
          // response.
          newFiles.remove(newFiles.indexOf(fInfo.getFile()));
          cmonLog.debugLog(className, "applyOptions", "", "", "File (" + fInfo.getFile() + ") is not stable, removing from memory for next request");
          cmonLog.debugLog(className, "applyOptions", "", "", "Memory File are -> " + existFileList);
          cmonLog.debugLog(className, "applyOptions", "", "", "New File are -> " + newFiles);
        }
        sb.append(fInfo.getFile().getAbsolutePath()).append(" -> ").append(fInfo.isStable()).append(",");
      }
      cmonLog.debugLog(className, "applyOptions", "", "", "File stablization status are = " + sb);
    } 
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "applyOptions", "", "", "Exception caught in apply options", ex);
    }
  }
  
  private boolean matchPattern(String line, PatternMatcher matcher)
  {
    cmonLog.debugLog(className, "matchPattern", "", "", "Line = " + line + " , Matcher = " + matcher.getPatternToMatch());
    // matches() requires the whole line to match, not just a part of it.
    boolean matched = (Pattern.compile(matcher.getPatternToMatch()).matcher(line)).matches();
    if(matched)
      return true;
    else
      return false;
  }

  /**
   * Walks the file backwards one byte at a time and stops at the line break before the first line
   * that has non-whitespace content. For "x\nDONE\n" the final LF is skipped, E, N, O and D are
   * collected, the LF before D stops the scan, and the reversed buffer gives "DONE". An empty file
   * returns "". Each byte is cast to a char, so only single-byte text comes back as written.
   */
  public String getlastLine(File f) {
    RandomAccessFile fileHandler = null;
    try {
      cmonLog.debugLog(className,"getlastLine", "", "", "method called. File - " + f.getAbsolutePath());
      fileHandler = new RandomAccessFile(f,"r");
      long fileLength = f.length() - 1;
      StringBuilder sb = new StringBuilder();

      for(long filePointer = fileLength; filePointer != -1; filePointer--)
      {
        fileHandler.seek(filePointer);
        byte readByte = fileHandler.readByte();

        if(readByte == 0xA)
        {
          if (filePointer == fileLength)
            continue;
          else if(!((sb.toString()).trim().equals(""))) 
            break;
          else
            sb = new StringBuilder();
        }
        else if(readByte == 0xD)
        {
          // With CRLF endings, the CR just before the final LF is skipped as well.
          if (filePointer == fileLength - 1)
            continue;
          else if(!((sb.toString()).trim().equals(""))) 
            break;
          else
            sb = new StringBuilder();
        }
        sb.append((char) readByte);
      }

      String lastLine = sb.reverse().toString();
      fileHandler.close(); 
      return lastLine;
    } 
    catch (FileNotFoundException ex) {
      cmonLog.debugLog(className,"getLastLine", "", "", "error in reading first line of file");
      return null; 
    }
    catch (Exception e) {
      cmonLog.debugLog(className,"getLastLine", "", "", "error in reading first line of file");
      return null; 
    }
    finally {
      try {
        if (fileHandler != null)
          fileHandler.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Replies "GetNewFilesStartRep:0;<count>" for a directory, "-1;..." when the path is not a
   * directory and "-2;..." when it does not exist. Options are parsed before the path is checked,
   * so they apply even when the reply is an error. A relative path is resolved under the
   * CAV_MON_HOME system property, then the environment variable of that name, then a fixed
   * default; for example, "logs/out" with the property set to "/opt/m" becomes "/opt/m/logs/out".
   */
  public int genNewFilesStart(String filePath, String filePattern, String options) {
    try {
      this.filePattern = filePattern;
      parseOptions(options);

      cmonLog.debugLog(className, "genNewFilesStart", "", "", "method called");
      dirFileObj = new File(filePath);
      if(!dirFileObj.isAbsolute())
      {//making absolute path
        String absolutePath = "";
        //CAV_MON_HOME from system property, else from env
        String cavmonDir= (System.getProperty("CAV_MON_HOME")== null) ? System.getenv("CAV_MON_HOME"):System.getProperty("CAV_MON_HOME");
        if(System.getProperty("os.name").trim().toLowerCase().startsWith("win"))
        {    
          if(cavmonDir!= null)
            absolutePath = cavmonDir + "\\" + filePath;
          else
            absolutePath = "c:\\opt\\cavisson\\monitors\\"+filePath; //IT is in case of windows handled
        }    
        else
        {
          if(cavmonDir!= null)
            absolutePath = cavmonDir + "/" + filePath;
          else
            absolutePath = "/home/dorrerio/monitors/" + filePath;
        }
        cmonLog.debugLog(className,"genNewFilesStart","","","file with absolute path" + absolutePath);
        dirFileObj = new File(absolutePath);
      }

      if (dirFileObj.exists()) {
        if (dirFileObj.isDirectory()) {
          List<File> fileList = null;
          //if pattern is null, then all fill will be taken 
          if (filePattern != null) {
            // The filter tests only the file name, case-insensitively.
            fileList = Arrays.asList(dirFileObj.listFiles(new CustomFileFilter(filePattern)));
          } else {
            fileList = Arrays.asList(dirFileObj.listFiles());
          }
          cmonLog.debugLog(className, "genNewFilesStart", "", "", "Directory containse following files = " + fileList);
          existFileList = new ArrayList<File>();
          for (int i = 0; i < fileList.size(); i++) {
            // Subdirectories are left out of the baseline and are never sent.
            if (!fileList.get(i).isDirectory())
              existFileList.add(fileList.get(i));
          }
          if (!sendOutput("GetNewFilesStartRep:" + "0" + ";" + existFileList.size() + "\n")) {
            cmonLog.debugLog(className, "genNewFilesStart", "", "", "Error in sendOutput()");
            return Server.SEND_FAIL;
          }
          cmonLog.debugLog(className, "getNewFiles", "", "", "Initial existing files are - " + existFileList);
        }
        else {
          if (!sendOutput("GetNewFilesStartRep:" + "-1;" + "FilePath is not a directory.\n")) {
            cmonLog.debugLog(className, "getNewFiles", "", "", "Error in sendOutput()");
            return Server.SEND_FAIL;
          }
        }
      } else {// case:file or directory does not exist
        if (!sendOutput("GetNewFilesStartRep:" + "-2;" + "FilePath does not exist.\n")) {
          cmonLog.debugLog(className, "getNewFiles", "", "", "Error in sendOutput()");
          return Server.SEND_FAIL;
        }
      }
      return Server.SUCCESS;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getNewFiles", "", "", "Exception in getting get new files ", e);
      cmonLog.debugLog(className, "getNewFiles", "", "", "Exception in getting get new files");
      return Server.FAIL;
    }

  }

  /**
   * Returns the number of bytes read, or -1 at end of stream or on an error. A socket timeout
   * returns 0, so the copy loop in getNewFiles() simply reads again. With a null stream it reads
   * from the executor's connection, which therefore must exist. The peer address is looked up only
   * for log messages.
   */
  public int readStream(byte a[], InputStream in) {
    cmonLog.debugLog(className, "readStream", "", "", "Method called.");
    String server_ipAddress = "NA";
    int c = -1;
    try {
      if (in == null) {
        c = executor.getConnectionMngr().getConnection().readResponse(a);
        if (server != null)
          server_ipAddress = server.clientSocket.getInetAddress().getHostAddress();
        else if (executor != null)
          server_ipAddress = executor.getConnectionMngr().getSocketAddress();
      } else {
        c = in.read(a);
        if (server != null)
          server_ipAddress = server.clientSocket.getInetAddress().getHostAddress();
        else if (executor != null)
          server_ipAddress = executor.getConnectionMngr().getSocketAddress();
      }
    } catch (SocketTimeoutException e) {
      cmonLog.stackTraceLog(className, "readStream", "", "", "Time-out Exception from Socket = " + server_ipAddress + ", in reading stream = ", e);
      return 0;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readStream", "", "", "Socket Exception from Address =" + server_ipAddress + ", in reading stream = ", e);
      return -1;
    }
    return c;
  }

  public boolean sendOutputUsingByteBuffer(byte[] buff, int size) {
    int len = 0;
    if(server != null)
      return (server.sendOutputUsingByteBuffer(buff, size));
    else
      return (executor.sendOutputUsingByteBuffer(buff, size));
  }

  /**
   * On success the peer receives "GetNewFileResp:0;<n>;name1;...;nameN" and then, for each file,
   * "NewFile:<size>;<name>", the raw bytes and a newline. For example, two files a.log of 10 bytes
   * and b.log of 4 bytes give "GetNewFileResp:0;2;a.log;b.log", then "NewFile:10;a.log", 10 bytes,
   * a newline, and the same for b.log.
   */
  public int getNewFiles() {

    try {
      cmonLog.debugLog(className, "getNewFiles", "", "", "method called");

      if (dirFileObj.exists()) {

        if (dirFileObj.isDirectory()) {
          List<File> fileList = null;
          List<File> newFiles = new ArrayList<File>();
          //if pattern is null, then all fill will be taken 
          if (filePattern != null) {
            fileList = Arrays.asList(dirFileObj.listFiles(new CustomFileFilter(filePattern)));
          } else {
            fileList = Arrays.asList(dirFileObj.listFiles());
          }
          cmonLog.debugLog(className, "getNewFiles", "", "", "Directory containse following files = " + fileList);
          //Following logic applied to retrieve only those files which are not sent yet
          for (int i = 0; i < fileList.size(); i++) {
            File f = fileList.get(i);
            // The newFiles check keeps a file from being added twice within one listing.
            if ((!f.isDirectory()) && (!(existFileList.contains(f))) && (!(newFiles.contains(f)))) {
              newFiles.add(f);
            }
          }
          if (newFiles.size() > 0) {
            cmonLog.debugLog(className, "getNewFiles", "", "", "Following are new files to send: " + newFiles);
            //To save the list of new files , so that they are not fetched in next request
            existFileList.addAll(newFiles);
            //interval is in ms and maxlimit is number of times to check
            if(stablizationMode == CHECK_Pattern || stablizationMode == CHECK_SIZE)
                applyOptions(newFiles);
            //Unreadable files are kept out of this response and out of memory, so that next request will retry them
            for (int i = newFiles.size() - 1; i >= 0; i--) {
              if (!newFiles.get(i).canRead()) {
                existFileList.remove(newFiles.get(i));
                newFiles.remove(i);
              }
            }
          
            StringBuffer fileString = new StringBuffer();
            fileString.append("GetNewFileResp:0;").append(newFiles.size()).append(";");
            for (int i = 0; i < newFiles.size(); i++) 
              fileString.append(newFiles.get(i).getName()).append(";");
            //removing the last ";" character
            fileString.setLength(fileString.length() - 1);
            fileString.append("\n");
            cmonLog.debugLog(className, "getNewFiles", "", "", "Following message send to Client -> " + fileString.toString());
            if (!sendOutput(fileString.toString())) {

              cmonLog.debugLog(className, "getNewFiles", "", "", "Error in sendOutput()");
              return Server.SEND_FAIL;
            }

            for (int i = 0; i < newFiles.size(); i++) {
              File file = newFiles.get(i);
              // Read permission is checked again because it can change after the header has been
              // sent.
              if (file.canRead() == false) {
                cmonLog.debugLog(className, "downLoadFile", "", "", "given file doen't have read permission");
                return Server.SEND_FAIL;
              }
              cmonLog.debugLog(className, "getNewFiles", "", "", "Start reading file - " + file.getAbsolutePath() + ", Sending to client...");
              FileInputStream fis = null;
              fis = new FileInputStream(file);
              try {
              // The size is fixed here, and no more than this many bytes are sent even if the file
              // keeps growing, so the byte count matches the NewFile header. With a header of 100
              // and a 64 KB buffer, the first read of 130 bytes sends min(130, 100) = 100 and ends
              // the loop.
              long size = file.length();
              
              if (!sendOutput("NewFile:" + size + ";" + file.getName() + "\n")) {
                cmonLog.debugLog(className, "getNewFiles", "", "", "Error in sendOutput()");
                return Server.SEND_FAIL;
              }
              
              byte a[] = null;
              int c = -1;
              a = new byte[64*1024];
              BufferedInputStream inbf = null;
              inbf = new BufferedInputStream(fis, a.length);
              
              long sent = 0;
              while (sent < size && (c = readStream(a, inbf)) != -1) {
                int n = (int) Math.min(c, size - sent);
                sendOutputUsingByteBuffer(a,n);
                sent += n;
                cmonLog.debugLog(className, "getNewFiles", "", "", "Number of bytes sent = " + n);
              }
              // If the file shrank while being read, fewer bytes than announced were sent, and the
              // method returns FAIL without the closing newline.
              if (sent < size) {
                cmonLog.debugLog(className, "getNewFiles", "", "", "Error in reading file - " + file.getAbsolutePath());
                return Server.FAIL;
              }
              
              // This newline closes one file's bytes before the next NewFile header.
              if(!sendOutput("\n")) {
                cmonLog.debugLog(className, "getNewFiles", "", "", "Error in sendOutput()");
                return Server.SEND_FAIL;
              }
              inbf.close();
              } finally {
                fis.close();
              }
            }

          } else {
            cmonLog.debugLog(className, "getNewFiles", "", "", "new files are not found");
            if (!sendOutput("GetNewFileResp:0;0\n")) {
              cmonLog.debugLog(className, "getFileSize", "", "", "Error in sendOutput()");
              return Server.SEND_FAIL;
            }
          }
        } else {
          if (!sendOutput("GetNewFileResp:-1;FilePath is not a directory.\n")) {
            cmonLog.debugLog(className, "getNewFiles", "", "", "Error in sendOutput()");
            return Server.SEND_FAIL;
          }
        }
      } else {// case:file or directory does not exist
        if (!sendOutput("GetNewFileResp:-2;FilePath does not exist.\n")) {
          cmonLog.debugLog(className, "getNewFiles", "", "", "Error in sendOutput()");
          return Server.SEND_FAIL;
        }

      }
      return Server.SUCCESS;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getNewFiles", "", "", "Exception in getting get new files ", e);
      cmonLog.debugLog(className, "getNewFiles", "", "", "Exception in getting get new files");
      return Server.FAIL;
    }

  }

  /**
   * Turns a glob-like pattern into a regular expression: each '*' becomes a character class that
   * in effect matches any character, while the other characters are kept as regex syntax. In
   * "*.log" the '.' therefore matches any character, so both "app.log" and "applog" are accepted.
   */
  class CustomFileFilter implements FilenameFilter {

    String fileNamePattern = "";

    public CustomFileFilter(String filePattern) {
      this.fileNamePattern = filePattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }

    @Override
    public boolean accept(File dir, String filename) {
      boolean matchedFill = (Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE)).matcher(filename).matches();
      if (matchedFill) {
        return true;
      } else {
        return false;
      }

    }

  }
  
  /**
   * Holds the last-line pattern after the same '*' conversion that CustomFileFilter uses.
   */
  class PatternMatcher {
 
    private String patternToMatch;

    public PatternMatcher(String pattern)
    {
      this.patternToMatch = pattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }
    public String getPatternToMatch()
    {
      return patternToMatch;
    }
  }
}
