package monitor.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;

/**
 * Utilities that the agent and the monitors share: option checks, commands run on this machine or
 * over SSH, process lookups, files under /proc, events sent to the controller, the state file of a
 * monitor between runs and the decoding of the arguments that the controller sends.
 *
 * Arguments that the controller sends with spaces or special characters come URL-encoded
 * (decode, decodeArgument). Passwords in monitor settings are stored Base64-encoded (decryptText).
 */
public class CmonUtils
{
  /** A command's output that starts with this is its error. */
  public static final String ERROR = "ERROR";

  /** The folder, under the work folder, of the markers of the running test runs. */
  public static final String RUNNING_TESTS_DIR = "logs" + File.separator + "running_tests";

  private static final String CMON_PROPERTIES = "cmon.properties";

  private CmonConfig cmonConfig;
  private CmonLog cmonLog;
  private String className;

  public CmonUtils(CmonConfig cmonConfig, CmonLog cmonLog, String className)
  {
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
    this.className = className;
  }

  /* ---------------------------------------------------------------- options */

  /** Checks a sample interval given in milliseconds; throws NumberFormatException when it isn't a positive number. */
  public long ValidateInterval(String interval)
  {
    long value = Long.parseLong(interval.trim());
    if (value <= 0)
      throw new NumberFormatException("Interval must be a positive number of milliseconds: " + interval);
    return value;
  }

  /** Checks a connection retry interval given in milliseconds, as ValidateInterval. */
  public long ValidateMonitorRetryInterval(String retryInterval)
  {
    return ValidateInterval(retryInterval);
  }

  /** Returns the path when the file exists; else logs it, sends an event and exits. */
  public String ValidateFileExistance(String fileName)
  {
    if (fileName == null || !new File(fileName).exists())
      showEventsAndExit("File " + fileName + " does not exist.", null, "Critical", "File " + fileName + " does not exist.");
    return fileName;
  }

  /** Splits a command line into its arguments at white space; double or single quotes keep a value whole. */
  public static String[] convertStringTOStringArray(String str)
  {
    ArrayList<String> args = new ArrayList<String>();
    if (str == null)
      return new String[0];
    Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(str);
    while (m.find())
    {
      if (m.group(1) != null)
        args.add(m.group(1));
      else if (m.group(2) != null)
        args.add(m.group(2));
      else
        args.add(m.group(3));
    }
    return args.toArray(new String[args.size()]);
  }

  /** The same split as convertStringTOStringArray, as a list. */
  public ArrayList<String> getCommandTokensList(String cmd)
  {
    ArrayList<String> list = new ArrayList<String>();
    for (String token : convertStringTOStringArray(cmd))
      list.add(token);
    return list;
  }

  /** Splits as strToArrayData does. */
  public String[] split(String str, String delimiter)
  {
    return strToArrayData(str, delimiter);
  }

  /**
   * Splits at every occurrence of the delimiter taken as plain text; empty fields inside are kept,
   * empty fields at the end dropped, and empty text gives no field.
   */
  public static String[] strToArrayData(String str, String delimiter)
  {
    return str.isEmpty() ? new String[0] : str.split(Pattern.quote(delimiter));
  }

  /** Replaces every occurrence of the text find (taken as plain text) with replaceWith. */
  public String replace(String str, String find, String replaceWith)
  {
    if (str == null)
      return null;
    return str.replace(find, replaceWith);
  }

  /** Replaces each character of symbols in str with '_' (for a vector name). */
  public static String getReplacedCharString(String str, String symbols)
  {
    if (str == null || symbols == null)
      return str;
    for (char ch : symbols.toCharArray())
      str = str.replace(ch, '_');
    return str;
  }

  /** True when the value matches the pattern as a regular expression, or equals it when the pattern isn't one. */
  public static boolean stringMatch(String value, String pattern)
  {
    if (value == null || pattern == null)
      return false;
    try
    {
      return value.matches(pattern);
    }
    catch (PatternSyntaxException e)
    {
      return value.equals(pattern);
    }
  }

  /** A number with at most three decimals, as text. */
  public String fmtDouble(double value)
  {
    if (Double.isNaN(value) || Double.isInfinite(value))
      return String.valueOf(value);
    return new java.math.BigDecimal(value).setScale(3, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
  }

  /** A time in milliseconds as yyyyMMdd_HHmmss, for a file name. */
  public static String convTimeToStr(long timeInMs)
  {
    return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(timeInMs));
  }

  /* ---------------------------------------------------------- decoding */

  /** Decodes a URL-encoded argument sent by the controller. */
  public String decode(String str)
  {
    if (str == null)
      return null;
    try
    {
      return URLDecoder.decode(str, "UTF-8");
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "decode", "", "", "Unable to decode '" + str + "': " + e);
      return str;
    }
  }

  /**
   * Decodes a URL-encoded argument; a file name or command (isPath) is also trimmed. On an error
   * the reason goes into errMsg and the value comes back as given.
   */
  public String decodeArgument(String argName, String value, boolean isPath, StringBuffer errMsg)
  {
    if (value == null)
    {
      errMsg.append("Argument " + argName + " is not given.");
      return null;
    }
    try
    {
      String decoded = URLDecoder.decode(value, "UTF-8");
      return isPath ? decoded.trim() : decoded;
    }
    catch (Exception e)
    {
      errMsg.append("Unable to decode argument " + argName + " = " + value + ", error = " + e.getMessage());
      return value;
    }
  }

  /** As decodeArgument; isMandatory makes an empty value an error. */
  public String decodeArgument(String argName, String value, boolean isPath, boolean isMandatory, StringBuffer errMsg)
  {
    String decoded = decodeArgument(argName, value, isPath, errMsg);
    if (isMandatory && (decoded == null || decoded.trim().equals("")) && errMsg.length() == 0)
      errMsg.append("Argument " + argName + " is empty.");
    return decoded;
  }

  /**
   * The URL as a request sends it: one that parses as a URI keeps its %-escapes; only one with
   * characters a URI can't hold, such as spaces, is encoded here.
   */
  public static String toAsciiUrl(String url) throws MalformedURLException, URISyntaxException
  {
    try
    {
      return new URI(url).toASCIIString();
    }
    catch (URISyntaxException e)
    {
      URL parts = new URL(url);
      return new URI(parts.getProtocol(), parts.getUserInfo(), parts.getHost(), parts.getPort(), parts.getPath(), parts.getQuery(), parts.getRef()).toASCIIString();
    }
  }

  /** Passwords in monitor settings are stored Base64-encoded: this gives the password. */
  public static String decryptText(String text)
  {
    if (text == null)
      return null;
    return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
  }

  /** Private keys in account files are stored Base64-encoded, as passwords are: this gives the key. */
  public String decodeKey(String key)
  {
    return decryptText(key);
  }

  /* ------------------------------------------------------ events and exit */

  /** The line of an event for the controller: "Event:severity|message". */
  public String get_ns_log_event(CmonLog cmonLog, String severity, String message)
  {
    if (!message.endsWith("\n"))
      message += "\n";
    return "Event:" + severity + "|" + message;
  }

  /** As get_ns_log_event, with the name of the event's source before the message. */
  public String get_ns_log_event(CmonLog cmonLog, String severity, String source, String message)
  {
    return get_ns_log_event(cmonLog, severity, source + ": " + message);
  }

  /** Sends an event to the controller's stream (standard output when it is null). */
  public void ns_log_event(DataOutputStream out, CmonLog cmonLog, String severity, String message)
  {
    String event = get_ns_log_event(cmonLog, severity, message);
    try
    {
      if (out == null)
      {
        System.out.print(event);
        System.out.flush();
      }
      else
      {
        synchronized (out)
        {
          out.writeBytes(event);
          out.flush();
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "ns_log_event", "", "", "Unable to send event " + event, e);
    }
    cmonLog.errorLog(className, "ns_log_event", "", "", "Event (" + severity + "): " + message);
  }

  /** Sends an event on standard output, where a monitor started from its main writes. */
  public void ns_log_event(String severity, String message)
  {
    ns_log_event(null, cmonLog, severity, message);
  }

  /** Logs the error (and the exception), writes it on standard output and ends the process. */
  public void showErrorAndExit(String errMsg, Exception e)
  {
    if (e != null)
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", errMsg, e);
    else
      cmonLog.errorLog(className, "showErrorAndExit", "", "", errMsg);
    System.out.println(errMsg);
    System.exit(-1);
  }

  /** Sends an event of the severity, logs the error and ends the process. */
  public void showEventsAndExit(String errMsg, Exception e, String severity, String eventMsg)
  {
    ns_log_event(severity, eventMsg);
    if (e != null)
      cmonLog.stackTraceLog(className, "showEventsAndExit", "", "", errMsg, e);
    else
      cmonLog.errorLog(className, "showEventsAndExit", "", "", errMsg);
    System.exit(-1);
  }

  /* ------------------------------------------------------------ test runs */

  /**
   * 1 when the test run is over (the agent removed its marker logs/running_tests/testRun[_partition]),
   * 0 while it runs. A monitor started outside a test run (test run "NA") is never over.
   */
  public int isTestOver(String testRun, long partitionID)
  {
    if (testRun == null || testRun.equals("NA") || testRun.equals("-1") || testRun.trim().equals(""))
      return 0;
    String trName = (partitionID > 0) ? testRun + "_" + partitionID : testRun;
    File marker = new File(CmonConfig.getCmonWorkPath() + File.separator + RUNNING_TESTS_DIR + File.separator + trName);
    if (marker.exists())
      return 0;
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isTestOver", "", "", "Test run marker " + marker + " not found, test run is over.");
    return 1;
  }

  /** Logs every setting of the configuration and the JVM's system properties. */
  public void logAllProperties()
  {
    cmonLog.debugLogAlways(className, "logAllProperties", "", "", "Work path = " + CmonConfig.getCmonWorkPath());
    for (Map.Entry<Object, Object> entry : System.getProperties().entrySet())
      cmonLog.debugLogAlways(className, "logAllProperties", "", "", entry.getKey() + " = " + entry.getValue());
  }

  /** The version of a log file request: the value of its -y option, or null. */
  public String getLogFileVer(String cmdArgs, String caller)
  {
    String[] args = convertStringTOStringArray(cmdArgs);
    for (int i = 0; i < args.length - 1; i++)
    {
      if (args[i].equals("-y"))
        return args[i + 1];
    }
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getLogFileVer", "", "", caller + ": no version in " + cmdArgs);
    return null;
  }

  /* ------------------------------------------------------------- commands */

  /**
   * Starts a command: split at white space as it is (no shell, so the agent's -D options pass as they
   * are), through the shell of the "Shell" setting (agent option -s) with -c, or cmd /c on Windows; with the
   * given extra environment (NAME=value), or null. On failure, returns null and the reason is in errMsg.
   */
  public Process startCommand(String command, String caller, StringBuffer errMsg, String[] envVars)
  {
    return startCommand(command, caller, errMsg, envVars, false);
  }

  /** As above; inShell runs it through sh -c when no shell is set, as a command of a monitor's settings is. */
  private Process startCommand(String command, String caller, StringBuffer errMsg, String[] envVars, boolean inShell)
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "startCommand", "", "", caller + ": running command = " + command);
      ProcessBuilder builder = new ProcessBuilder(shellCommand(command, inShell));
      if (envVars != null)
      {
        for (String env : envVars)
        {
          int idx = env.indexOf('=');
          if (idx > 0)
            builder.environment().put(env.substring(0, idx), env.substring(idx + 1));
        }
      }
      return builder.start();
    }
    catch (Exception e)
    {
      errMsg.append("Unable to run command " + command + ": " + e.getMessage());
      cmonLog.stackTraceLog(className, "startCommand", "", "", caller + ": unable to run command = " + command, e);
      return null;
    }
  }

  private String[] shellCommand(String command, boolean inShell)
  {
    if (getOSName().startsWith("win"))
      return new String[] { "cmd", "/c", command };
    String shell = (cmonConfig == null) ? null : cmonConfig.getValue("Shell");
    if ((shell == null || shell.trim().equals("")) && !inShell)
      return command.trim().split("\\s+");
    if (shell == null || shell.trim().equals(""))
      shell = "sh";
    return new String[] { shell, "-c", command };
  }

  /**
   * Reads the error output of a command's process; with waitFor it first waits for the process
   * to end. The error output is logged and returned ("" when there is none).
   */
  public String getAndLogCmdError(String command, Process process, boolean waitFor)
  {
    try
    {
      if (waitFor)
        process.waitFor();
      String error = readStream(process.getErrorStream());
      if (!error.trim().equals(""))
        cmonLog.errorLog(className, "getAndLogCmdError", "", "", "Command = " + command + ", error = " + error);
      return error;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndLogCmdError", "", "", "Command = " + command, e);
      return e.getMessage();
    }
  }

  /** Stops a command's process and its children. */
  public void stopCmd(Process process, String cmdArgs)
  {
    if (process == null)
      return;
    process.descendants().forEach(ProcessHandle::destroy);
    process.destroy();
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "stopCmd", "", "", "Stopped process of " + cmdArgs);
  }

  /** Runs a command on this machine, or over the SSH session when one is given, and returns its output. */
  public String getRunCommandOutput(String command, Session session)
  {
    return getRunCommandOutput(command, session, null);
  }

  /**
   * Runs a command through a shell (over the SSH session when one is given, else here with the extra
   * environment) and returns its standard output; a command that fails with error output gives "ERROR: " and it.
   */
  public String getRunCommandOutput(String command, Session session, String[] envVars)
  {
    try
    {
      if (session != null)
      {
        ChannelExec channel = (ChannelExec) session.openChannel("exec");
        channel.setCommand(command);
        InputStream err = channel.getErrStream();
        InputStream in = channel.getInputStream();
        channel.connect();
        String output = readStream(in);
        String error = readStream(err);
        channel.disconnect();
        if (output.equals("") && !error.equals(""))
          return ERROR + ": " + error;
        return output;
      }
      StringBuffer errMsg = new StringBuffer();
      Process process = startCommand(command, "getRunCommandOutput", errMsg, envVars, true);
      if (process == null)
        return ERROR + ": " + errMsg;
      CompletableFuture<String> outputFuture = CompletableFuture.supplyAsync(() -> {
        try { return readStream(process.getInputStream()); } catch (Exception e) { throw new CompletionException(e); }
      });
      String error = getAndLogCmdError(command, process, false);
      String output = outputFuture.join();
      process.waitFor();
      if (process.exitValue() != 0 && output.equals("") && !error.trim().equals(""))
        return ERROR + ": " + error;
      return output;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getRunCommandOutput", "", "", "Command = " + command, e);
      return null;
    }
  }

  /** Runs the command and returns the first line of its output, a file name; null when there is none. */
  public String getFileNameByCommand(String command)
  {
    return getFileNameByCommand(command, null);
  }

  public String getFileNameByCommand(String command, String[] envVars)
  {
    String output = getRunCommandOutput(command, null, envVars);
    if (output == null || output.startsWith(ERROR) || output.trim().equals(""))
      return null;
    return output.trim().split("\\r?\\n")[0].trim();
  }

  private static String readStream(InputStream in) throws Exception
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    in.transferTo(buf);
    return buf.toString();
  }

  /** Closes each resource given (a stream, a process, ...); CmonLog entries are passed over. */
  public static void closeResource(Object... resources)
  {
    for (Object resource : resources)
    {
      try
      {
        if (resource instanceof Process)
        {
          Process process = (Process) resource;
          process.getInputStream().close();
          process.getErrorStream().close();
          process.getOutputStream().close();
          process.destroy();
        }
        else if (resource instanceof AutoCloseable)
          ((AutoCloseable) resource).close();
      }
      catch (Exception e)
      {
        // closing is best effort
      }
    }
  }

  /** Unzips the archive into the folder. */
  public static void unzipFile(String zipFile, String destDir) throws Exception
  {
    File dest = new File(destDir).getCanonicalFile();
    try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile)))
    {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        File file = new File(dest, entry.getName()).getCanonicalFile();
        if (!file.getPath().startsWith(dest.getPath() + File.separator))
          throw new Exception("Zip entry outside the folder: " + entry.getName());
        if (entry.isDirectory())
        {
          file.mkdirs();
          continue;
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
          zip.transferTo(out);
        }
      }
    }
  }

  /** Deletes a folder with all it holds. */
  public void removeDir(String dirPath)
  {
    File dir = new File(dirPath);
    File[] files = dir.listFiles();
    if (files != null)
    {
      for (File file : files)
      {
        if (file.isDirectory())
          removeDir(file.getPath());
        else
          file.delete();
      }
    }
    dir.delete();
  }

  /* ---------------------------------------------------------------- SSH */

  /**
   * Opens an SSH session, with a password or a private key file (and its pass phrase), through
   * an HTTP proxy when one is given (host:port). The local file and remote folder are those of a
   * transfer that the session is for; they are logged only. The host's key must be in the user's
   * ~/.ssh/known_hosts (the OpenSSH client's file): an unknown or changed key refuses the connection.
   */
  public Session makeSshConnection(String host, int port, String user, String password, String keyFile, String passPhrase, String localFilePath, String remoteDirPath, int timeoutInSec, String proxyHost, String proxyUser) throws JSchException
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "makeSshConnection", "", "", "Connecting to " + user + "@" + host + ":" + port + " for " + localFilePath + " -> " + remoteDirPath);
    JSch jsch = new JSch();
    if (keyFile != null && !keyFile.trim().equals(""))
    {
      if (passPhrase != null && !passPhrase.equals(""))
        jsch.addIdentity(keyFile, passPhrase);
      else
        jsch.addIdentity(keyFile);
    }
    jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
    Session session = jsch.getSession(user, host, port);
    if (password != null && !password.equals(""))
      session.setPassword(password);
    session.setConfig("StrictHostKeyChecking", "yes");
    if (proxyHost != null && !proxyHost.trim().equals(""))
    {
      String[] hostPort = proxyHost.split(":");
      ProxyHTTP proxy = (hostPort.length > 1) ? new ProxyHTTP(hostPort[0], Integer.parseInt(hostPort[1])) : new ProxyHTTP(hostPort[0]);
      if (proxyUser != null && proxyUser.contains(":"))
        proxy.setUserPasswd(proxyUser.substring(0, proxyUser.indexOf(':')), proxyUser.substring(proxyUser.indexOf(':') + 1));
      session.setProxy(proxy);
    }
    session.connect(timeoutInSec * 1000);
    return session;
  }

  /** Uploads a file into the remote folder over SFTP; false on failure. */
  public static boolean sftpFileUpload(String localFile, String remotePath, Session session)
  {
    ChannelSftp channel = null;
    try
    {
      channel = (ChannelSftp) session.openChannel("sftp");
      channel.connect();
      channel.put(localFile, remotePath);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      if (channel != null)
        channel.disconnect();
    }
  }

  /* ------------------------------------------------------------ processes */

  /** The operating system's name in lower case, such as "linux" or "windows 10". */
  public static String getOSName()
  {
    return System.getProperty("os.name").trim().toLowerCase();
  }

  /** This process's id. */
  public static long getPID()
  {
    return ProcessHandle.current().pid();
  }

  /** The folder for temporary files: the CAV_MON_TMP_DIR property, else the JVM's. */
  public static String getTmpLocation()
  {
    String tmp = System.getProperty("CAV_MON_TMP_DIR");
    if (tmp == null || tmp.trim().equals(""))
      tmp = System.getProperty("java.io.tmpdir");
    return tmp;
  }

  /** The host name ("HOST") or address of this machine; "" when the lookup fails. */
  public String getHostName(String configHostType)
  {
    try
    {
      InetAddress address = InetAddress.getLocalHost();
      return configHostType.equals("HOST") ? address.getHostName() : address.getHostAddress();
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public boolean isProcessRunning(String pid)
  {
    try
    {
      return ProcessHandle.of(Long.parseLong(pid.trim())).map(ProcessHandle::isAlive).orElse(false);
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean isWinProcessRunning(String pid)
  {
    return isProcessRunning(pid);
  }

  /** The process id written in a pid file, when that process runs; else null. */
  public String getProcessIdByFile(String pidFile)
  {
    try
    {
      String pid = new String(Files.readAllBytes(Paths.get(pidFile))).trim();
      return isProcessRunning(pid) ? pid : null;
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "getProcessIdByFile", "", "", "Unable to read pid file " + pidFile + ": " + e);
      return null;
    }
  }

  /**
   * The id of the occurrence-th (1 = first) running process whose command line holds every one
   * of the patterns; null when there is none.
   */
  public String getPidBySearchPattern(ArrayList<String> searchPatterns, int occurrence)
  {
    int found = 0;
    for (ProcessHandle process : (Iterable<ProcessHandle>) ProcessHandle.allProcesses().sorted()::iterator)
    {
      if (process.pid() == getPID())
        continue;
      String cmdLine = getCommandLine(process.pid());
      if (cmdLine == null)
        continue;
      boolean all = true;
      for (String pattern : searchPatterns)
        all = all && cmdLine.contains(pattern);
      if (all && ++found >= Math.max(occurrence, 1))
        return String.valueOf(process.pid());
    }
    return null;
  }

  public String getWinPidBySearchPattern(ArrayList<String> searchPatterns, int occurrence)
  {
    return getPidBySearchPattern(searchPatterns, occurrence);
  }

  /** A process's command line with its arguments separated by spaces; null when it can't be read. */
  private String getCommandLine(long pid)
  {
    try
    {
      byte[] data = Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline"));
      if (data.length > 0)
        return new String(data).replace('\0', ' ').trim();
    }
    catch (Exception e)
    {
      // not Linux, or the process is gone
    }
    return ProcessHandle.of(pid).flatMap(p -> p.info().commandLine()).orElse(null);
  }

  /** The GC log of the JVM whose id the pid file holds: the value of its option named by gcArg (such as Xloggc). */
  public String getGCFileNameByPIDFileName(String pidFile, String gcArg)
  {
    String pid = getProcessIdByFile(pidFile);
    if (pid == null)
      return null;
    return getGCLogFileName(getCommandLine(Long.parseLong(pid)), gcArg);
  }

  /**
   * The GC log of the first JVM whose command line holds the pattern: the value of its option
   * named by gcArg; with gcArg "show_pid", the process id instead.
   */
  public String getGCLogFileBySearchPattern(String searchPattern, String gcArg)
  {
    ArrayList<String> patterns = new ArrayList<String>();
    patterns.add(searchPattern);
    String pid = getPidBySearchPattern(patterns, 1);
    if (pid == null || gcArg.equals("show_pid"))
      return pid;
    return getGCLogFileName(getCommandLine(Long.parseLong(pid)), gcArg);
  }

  /** The file named by an option such as -Xloggc:file or -Xlog:gc*:file=name:... */
  private String getGCLogFileName(String cmdLine, String gcArg)
  {
    if (cmdLine == null)
      return null;
    for (String arg : cmdLine.split("\\s+"))
    {
      String option = arg.replaceFirst("^-+", "");
      if (!option.startsWith(gcArg))
        continue;
      String value = option.substring(gcArg.length());
      Matcher fileOpt = Pattern.compile("file=([^:]+)").matcher(value);
      if (fileOpt.find())
        return fileOpt.group(1);
      if (value.startsWith(":") || value.startsWith("="))
        return value.substring(1);
      return value.isEmpty() ? null : value;
    }
    return null;
  }

  /* --------------------------------------------------------- /proc files */

  /**
   * Value at a 0-based column of a /proc/[pid]/stat-like line (first line starting with key); the
   * command name in parentheses counts as one column whatever it holds. "" when there is none.
   */
  public String fetchColFromProcStatFile(String fileName, String key, String delimiter, int column)
  {
    try
    {
      String line = findLine(fileName, key);
      if (line == null)
        return "";
      int open = line.indexOf('(');
      int close = line.lastIndexOf(')');
      ArrayList<String> cols = new ArrayList<String>();
      if (open >= 0 && close > open)
      {
        for (String col : line.substring(0, open).trim().split(delimiter))
          if (!col.isEmpty())
            cols.add(col);
        cols.add(line.substring(open, close + 1));
        line = line.substring(close + 1);
      }
      for (String col : line.trim().split(delimiter))
        if (!col.isEmpty())
          cols.add(col);
      return (column < cols.size()) ? cols.get(column).trim() : "";
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "fetchColFromProcStatFile", "", "", "Unable to read " + fileName + ": " + e);
      return "";
    }
  }

  /**
   * First word of the field at index of the first line that starts with key, split at the delimiter
   * (a regular expression), e.g. "4208" of "VmRSS:   4208 kB"; "" when there is none.
   */
  public String fetchspecificindexStrFromFile(String fileName, String key, String delimiter, int index)
  {
    try
    {
      String line = findLine(fileName, key);
      if (line == null)
        return "";
      String[] fields = line.trim().split(delimiter);
      return (index < fields.length) ? fields[index].trim().split("\\s+")[0] : "";
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "fetchspecificindexStrFromFile", "", "", "Unable to read " + fileName + ": " + e);
      return "";
    }
  }

  private String findLine(String fileName, String key) throws Exception
  {
    try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        if (line.startsWith(key))
          return line;
      }
    }
    return null;
  }

  /* ------------------------------------------------- state between runs */

  /** The file that keeps a monitor's state between its runs, for the monitor and its command or file. */
  public String genLastFileName(String cmdName)
  {
    if (cmdName == null)
      return null;
    String name = (className + "_" + cmonLog.getTestRun() + "_" + cmdName).replaceAll("[^A-Za-z0-9_.-]", "_");
    return cmonLog.getLogFilePath() + name + ".last";
  }

  /** Writes the object to the file; false on failure. */
  public boolean writeObjToFile(String fileName, Serializable obj)
  {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName)))
    {
      out.writeObject(obj);
      return true;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "writeObjToFile", "", "", "Unable to write " + fileName, e);
      return false;
    }
  }

  /**
   * Reads the object kept in the file; null when there is no file, it can't be read, or it was
   * last written more than two intervals (ms) ago, too old to go on from.
   */
  public Object readObjectFromFile(String fileName, long interval)
  {
    File file = new File(fileName);
    if (!file.exists() || System.currentTimeMillis() - file.lastModified() > 2 * interval)
      return null;
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
    {
      return in.readObject();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "readObjectFromFile", "", "", "Unable to read " + fileName, e);
      return null;
    }
  }

  /* ------------------------------------------------------------- vectors */

  /**
   * The vectors of vecSeqIdMap (name to id) that the current sample doesn't hold: removed from
   * the map and returned as "DELETE_VECTOR|id:name id:name \n"; "" when none is gone.
   */
  public String getDeleteVectorsFromSample(Map<String, Integer> vecSeqIdMap, Map<String, ?> currentVectors)
  {
    StringBuilder deleted = new StringBuilder();
    Iterator<Map.Entry<String, Integer>> it = vecSeqIdMap.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry<String, Integer> entry = it.next();
      if (!currentVectors.containsKey(entry.getKey()))
      {
        deleted.append(entry.getValue()).append(':').append(entry.getKey()).append(' ');
        it.remove();
      }
    }
    if (deleted.length() == 0)
      return "";
    return "DELETE_VECTOR|" + deleted + "\n";
  }

  /* ------------------------------------------------------------ security */

  /** Connection and read timeouts (in seconds) as the JDBC driver of the database type reads them. */
  public static Properties dbTimeoutProperties(Properties props, String dbType, long connectTimeout, long readTimeout)
  {
    String type = (dbType == null) ? "" : dbType.toLowerCase();
    if (type.contains("mysql") || type.contains("maria"))
    {
      props.setProperty("connectTimeout", String.valueOf(connectTimeout * 1000));
      props.setProperty("socketTimeout", String.valueOf(readTimeout * 1000));
    }
    else if (type.contains("postgres"))
    {
      props.setProperty("connectTimeout", String.valueOf(connectTimeout));
      props.setProperty("socketTimeout", String.valueOf(readTimeout));
    }
    else if (type.contains("oracle"))
    {
      props.setProperty("oracle.net.CONNECT_TIMEOUT", String.valueOf(connectTimeout * 1000));
      props.setProperty("oracle.jdbc.ReadTimeout", String.valueOf(readTimeout * 1000));
    }
    else if (type.contains("mssql") || type.contains("sqlserver"))
    {
      props.setProperty("loginTimeout", String.valueOf(connectTimeout));
      props.setProperty("socketTimeout", String.valueOf(readTimeout * 1000));
    }
    return props;
  }

  /** The agent's client key store: certs/cmon_client_keystore.jks in the work folder. */
  public String getCmonClientKeyStorePath()
  {
    return CmonConfig.getCmonWorkPath() + File.separator + "certs" + File.separator + "cmon_client_keystore.jks";
  }

  /** The agent's client trust store: certs/cmon_client_truststore.jks in the work folder. */
  public String getCmonClientTrustStorePath()
  {
    return CmonConfig.getCmonWorkPath() + File.separator + "certs" + File.separator + "cmon_client_truststore.jks";
  }

  /** Password of the client key store (CMON_CLIENT_KEYSTORE_PASSWORD of sys/cmon.properties, stored Base64-encoded); encrypted asks for the stored form. */
  public String getkeyStorePassword(boolean encrypted)
  {
    return getStorePassword("CMON_CLIENT_KEYSTORE_PASSWORD", encrypted);
  }

  /** Password of the client trust store (CMON_CLIENT_TRUSTSTORE_PASSWORD of sys/cmon.properties); encrypted asks for the stored form. */
  public String getTrustStorePassword(boolean encrypted)
  {
    return getStorePassword("CMON_CLIENT_TRUSTSTORE_PASSWORD", encrypted);
  }

  private String getStorePassword(String key, boolean encrypted)
  {
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(CmonConfig.getCmonWorkPath() + File.separator + "sys" + File.separator + CMON_PROPERTIES))
    {
      props.load(in);
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "getStorePassword", "", "", "Unable to read sys/" + CMON_PROPERTIES + ": " + e);
      return null;
    }
    String stored = props.getProperty(key);
    if (stored == null || encrypted)
      return stored;
    return decryptText(stored);
  }

  /* ---------------------------------------------------------------- logs */

  /** The log of a monitor class for a test run and vector: className_debug_testRun_vector.log and its error twin. */
  public static CmonLog genCmonLog(String className, String testRun, String vectorName, CmonConfig cmonConfig)
  {
    String suffix = "_" + testRun + "_" + vectorName.replaceAll("[/>@ ]", "_") + ".log";
    return new CmonLog(className + "_debug" + suffix, className + "_error" + suffix, cmonConfig);
  }
}
