/*
 * A standalone harness that launches an external command and then stops it. main hands its first
 * argument to testExec. testExec builds an environment with setCommonProperties, starts the
 * process through startCommand, echoes its first output lines, waits five seconds and ends it with
 * stopCmd. startCommand splits the line with getCommandTokensList, which relies on strToArrayData,
 * and picks how to exec from the operating system name.
 */
package com.dorrerio.monitoring.agent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CmdTest {

  /**
   * Splits on every character contained in delimiter, drops empty tokens and trims each token; a
   * null record makes the tokenizer throw, which is caught and yields null.
   */
  public static String[] strToArrayData(String tempRecord, String delimiter) {
    
    System.out.println("tempRecord = " + tempRecord);

    String[] tmpArr = null;
    try {
      StringTokenizer st = new StringTokenizer(tempRecord, delimiter);
      tmpArr = new String[st.countTokens()];
      int index = 0;
      while (st.hasMoreTokens()) {
        tmpArr[ index++ ] = st.nextToken().trim();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return (tmpArr);
  }

  //Splits the command line into tokens, keeping arguments enclosed in double quotes together
  public ArrayList getCommandTokensList(String cmdWithArgs) {

    System.out.println("Method called, Command data line = " + cmdWithArgs);
    try {
      ArrayList cmdTokens = new ArrayList();

      // preparing command tokens.
      String myTokens[] = strToArrayData(cmdWithArgs, " ");
      // isStringFound is 1 while a quoted argument is open, and tokens are added only once it is
      // back to 0. For example, run "a b c" d splits into run, "a, b, c", d: "a opens the argument
      // as a, b extends it to a b, and c" closes it as a b c, giving [run, a b c, d].
      int isStringFound = 0;
      String cmdLine = "";
      for (int i = 0; i < myTokens.length; i++) {
        int trimPos = myTokens[i].indexOf("\""); //Position of the first double quote
        int lastPos = 0;
        //Token starting and ending with double quotes, remove them
        if (myTokens[i].startsWith("\"") && (lastPos = myTokens[i].lastIndexOf("\"")) != -1
            && myTokens[i].lastIndexOf("\"") != 0) {
          // Reached only when a second quote follows the leading one, so "x" becomes x; a lone "
          // at position 0 goes to the branch below.
          cmdLine = myTokens[i].substring(trimPos + 1, myTokens[i].length() - 1);
        } else if (trimPos != -1) {  // check for only one "
          if (isStringFound == 0) {     //Find first "
            isStringFound++;
            cmdLine = myTokens[i].substring(trimPos + 1, myTokens[i].length());
          } else {                    //Find second "
            isStringFound--;
            cmdLine = cmdLine + " " + myTokens[i].substring(0, trimPos);
          }
        } else {           //No double quote in token, add it alone or to the open quoted argument
          if (isStringFound == 0) {
            cmdLine = myTokens[i];
          } else {
            // Runs of spaces inside quotes collapse to one, because the space split drops empty
            // tokens.
            cmdLine = cmdLine + " " + myTokens[i];
          }
        }
        //Add the token once no quoted argument is left open

        if (isStringFound == 0) {
          // An unclosed quote leaves isStringFound at 1, so the pending argument is never added.
          cmdTokens.add(cmdLine);
        }
      }
      System.out.println("Number of tokens = " + cmdTokens.size() + " Command tokens = " + cmdTokens);
      return cmdTokens;
    } catch (Exception e) {
      System.out.println("Exception in getCommandTokensList() -" + e);
      return null;
    }
  }

  /*
  Set various environment variables like java.class.path, CLASSPATH.
  */
  public String[] setCommonProperties() {

    // Each entry is a KEY=value string for Runtime.exec's envp. A null value becomes the text
    // null, because string concatenation turns null into "null".
    String key = null;
    String value = null;
    ArrayList arrayList = new ArrayList();

    key = "java.class.path";
    value = System.getProperty(key);
    String javaClassPath = key + "=" + value;
    System.out.println ("Adding " + javaClassPath);
    arrayList.add(javaClassPath);                          //Set JAVA PATH

    key = "CLASSPATH"; 
    value = System.getProperty("java.class.path");  //System.getProperty() does not have "CLASSPATH" - it has "java.class.path" So made here
    String classHome = key + "=" + value;
    System.out.println("Adding " + classHome);
    arrayList.add(classHome); //Set CLASSPATH

    key = "PATH";
    value = System.getenv(key);
    String pathHome = key + "=" + value;
    System.out.println("Adding " + pathHome);
    arrayList.add(pathHome);  //Set PATH

    key = "CAV_MON_HOME";
    value = System.getProperty(key);
    String cmonHome = key + "=" + value;
    System.out.println("Adding " + cmonHome);
    arrayList.add(cmonHome);

    String envp[] = new String[arrayList.size()];
    Object obj[] = arrayList.toArray();
    for (int i = 0; i < obj.length; i++)
      envp[i] = obj[i].toString();

    return envp;
  }

  public Process startCommand (String cmdWithArgs, StringBuffer buff, String[] commonProps) {
    Process cmdProcess = null;
      
    try {
      System.out.println("Method called. cmdWithArgs = " + cmdWithArgs);

      // get the commandline string and convert it to an array of string
      ArrayList cmdTokens = getCommandTokensList(cmdWithArgs);
      // A null token list from a parsing failure throws here and ends in the catch below, which
      // returns null.
      String[] cmdArray = (String[])cmdTokens.toArray(new String[cmdTokens.size()]);
      String osName = System.getProperty("os.name").trim().toLowerCase();
      System.out.println ("OSName - " + osName);

      // Windows gets no envp, so the child inherits this JVM's environment. Its standard input is
      // closed at once, so it sees end of input.
      if(osName.startsWith("win")) {
        cmdProcess = Runtime.getRuntime().exec(cmdArray);
        OutputStreamWriter writer = new OutputStreamWriter(cmdProcess.getOutputStream());
        writer.flush();
        writer.close();
      } else if(osName.startsWith("sunos")) {
        // On SunOS the raw line goes to bash -c, so the shell handles the quoting and cmdArray is
        // not used.
        String arrBashCmd[] = { "/bin/bash", "-c", cmdWithArgs };
        System.out.println ("arrBashCmd = " +  arrBashCmd[0] + ", "  +  arrBashCmd[1] + ", " +  arrBashCmd[2] );
        cmdProcess = Runtime.getRuntime().exec(arrBashCmd, commonProps);
      } else {
        // With envp given, the child sees only the four variables from setCommonProperties.
        cmdProcess = Runtime.getRuntime().exec(cmdArray, commonProps);
      }
        
      return cmdProcess;

    } catch (Exception nex) {
      buff.append( "Exception in starting commmand " + cmdWithArgs + ". Exception = " + nex);
      System.out.println( "Exception in starting monitor for init. Exception = " + nex);
      System.out.println("Exception in starting monitor for init");
      return null;
    }
  }

  void testExec(String cmd) {
    StringBuffer strBuf = new StringBuffer();
    try {
      //execute the command.
      Process p = startCommand (cmd, strBuf, setCommonProperties());

      if (p == null)  {
        System.out.println("Process Null");
        System.exit(-1);
      }

      // read the process output
      InputStream is = p.getInputStream();
      BufferedReader bf = new BufferedReader(new InputStreamReader(is));

      String outLine = "";
      int i = 0;
      while ((outLine = bf.readLine())!= null) {
          i++;
          System.out.println("Line "+ i  +"="+ outLine );
          // The check comes after the print, so up to eleven lines are shown before reading stops.
          if (i > 10) {
            System.out.println("Read 10 lines. So stopping command");
            break;
          }
      }

      //Sleep for 5 secs
      Thread.sleep(5000);
      stopCmd(p, "cmdWithArgs");

    } catch (Exception ex) {
      System.out.println("Exception " + ex);
    }
  }

  public void stopCmd(Process process, String cmd) {
    System.out.println("Method called. Command is " + cmd);

    if (process != null) {
      System.out.println("Stopping the Command - " + cmd);
      try {
        // destroy() asks the process to end; waitFor() then blocks until it has exited and returns
        // the exit code.
        process.destroy();
        
        System.out.println("Waiting for command to exit");
        int r = process.waitFor();
        if (r != 0) {
          System.out.println("Command not successfully terminated");
        } else {
          System.out.println("Command successfully terminated");
        }
      } catch (Exception ex) {
        System.out.println("Exception " + ex);
      }

    } else {
      System.out.println("Process is already null for comamnd " + cmd);
    }
  }

  public static void main(String[] args) {

    String cmd = "";
    try {
      CmdTest ct = new CmdTest();
      // args[0] must hold the whole command line as one argument; with no arguments the index
      // error is caught and printed.
      ct.testExec(args[0]);
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

}
