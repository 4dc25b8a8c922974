/*
 * Appends numbered text lines to a file at a fixed interval, for use as a test log. main parses
 * the command line into fields, then loops forever. On each pass the file is opened, its existing
 * lines are counted so numbering continues, and either a fixed number of lines or lines up to a
 * character size are written. Each line is the running counter followed by every -p pattern joined
 * by spaces. Any option error prints a message and ends the process.
 */
package com.dorrerio.monitoring.agent;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

/*This class is used to generate log file*/
public class TestGenerateLog
{
private String className = "TestGenerateLog";	

/**
 * Number of the last line written; it is set to the existing line count before appending and
 * advanced once per generated line.
 */
int counter = 0;
/**
 * Set by createFile and read by createDataSize to decide whether numbering restarts at 1.
 */
boolean isNewFile = false;
FileOutputStream fOutputStream; 

String  fileNameWithPath = "";
int fileSize = 0;
long interval = 10000;
/**
 * Lines written per pass when -s is not given; set by -n.
 */
int Lines = 1 ;

ArrayList listOfPattern;

/* Function is used to create or append the file on every interval using function createFile*/
public void createOrUpdateFileOnInterval()
{
  while(true)
  {
    try{      
      if(!createFile())
       System.out.println("file is not written");
      else if(isNewFile)
       System.out.println("file is created");
      else
       System.out.println("file is updated");

      // Every exception, including an interrupted sleep, is swallowed, so the loop never ends on
      // its own.
      Thread.sleep(interval); 
    }catch(Exception e){}            
   }
}

 /* Create file if not exist and write data in it.*/
public boolean createFile()
{
  try
  {
    // Create file 
    File f1 = new File(fileNameWithPath);

    // A directory path counts as a failed write and is tried again on the next pass.
    if (f1.isDirectory())
    {
     return false;
    }

    if(f1.exists())
    {
      isNewFile = false;
      String strLine = "";
      //Read File Line By Line
      FileInputStream fstream = new FileInputStream(f1);
      DataInputStream in = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));

      //Now find last number
      counter=0;
      while (((strLine = br.readLine()) != null))
      {
        counter ++;
      }
      in.close();

      System.out.println("file aleady exist,now it will be appened");
      fOutputStream = new FileOutputStream(f1 , true);
    }
    else
    {
      isNewFile = true;
      fOutputStream = new FileOutputStream(f1);
    }

    PrintStream fPrintStream = new PrintStream(fOutputStream);
    fPrintStream.print(createDataSize(fileSize));
    fPrintStream.close();
    fOutputStream.close();      
  }
  catch (Exception e){
  return false;
  }
return true;   
}
  
   
  /*Create data which written into file*/
private String createDataSize(int dataSize)
{      
  String pattern = "";
  // With patterns "ERROR" and "WARN" this builds "ERROR WARN"; with no patterns it stays empty.
  if(listOfPattern.size()>0)
  {
    for(int i=0; i < listOfPattern.size(); i++)
    {
      if(i == 0)
        pattern = (String)listOfPattern.get(i);
      else
        pattern = pattern + " " + (String)listOfPattern.get(i);
    }
  }

  StringBuilder builder = new StringBuilder(dataSize);
  if(fileSize > 0)
  {
    // Stops once the text reaches dataSize characters, so the last line may pass it: with -s 20
    // and pattern "ERR", each line "1 ERR\n" is 6 characters, giving lengths 6, 12, 18 and 24,
    // which is four lines.
    for (int i = 1; (i<=dataSize) && (builder.length() < dataSize); i++ ) 
    {
      if(isNewFile)
        counter = i;
      else
        counter = counter + 1;
      builder.append(counter + " ");
      builder.append(pattern +'\n');
    }
  }
  else
  {
    // Used only when fileSize is zero or less, writing exactly Lines lines per pass.
    for (int i = 1; (i<=Lines); i++ ) 
    {
      if(isNewFile)
        counter = i;
      else
        counter = counter + 1;

      builder.append(counter + " ");
      builder.append(pattern +'\n');
    }
  }

return builder.toString();
}
  
  
  
  
  
 /* Function is used to get value of -f, -p, -s, -n and -i from command line*/
 public void parseOption(String args[]) {
  int singleLetterOpt;
  boolean fileNameSet = false;
  boolean sizeSet = false;
  boolean intervalSet = false;
  boolean patternSet = false;
  boolean lineSet = false;
  String optArg = null;

  // Options i, f, s, p and n take an argument; D takes none and falls to the default case.
  Getopt g = new Getopt("TestGenerateLog", args, "i:f:s:p:n:D");

   listOfPattern=new ArrayList();
    
  while ((singleLetterOpt = g.getopt()) != -1) {
    switch (singleLetterOpt) {
      case 'f':
        fileNameWithPath = getAndCheckOptArg(fileNameSet, singleLetterOpt, g);
        fileNameSet = true;
        break;

        case 's':
           optArg = getAndCheckOptArg(sizeSet, singleLetterOpt, g);
            sizeSet = true;
          
          fileSize = Integer.parseInt(optArg);
          break;

        case 'i':
           optArg = getAndCheckOptArg(intervalSet, singleLetterOpt, g);
           intervalSet = true;
           interval = Long.parseLong(optArg);
          break;
         case 'p':
           // Passing false lets -p repeat, and each value adds one pattern.
           optArg = getAndCheckOptArg(false, singleLetterOpt, g);
           listOfPattern.add(optArg);
           patternSet = true;
           break;
          case 'n':
           optArg = getAndCheckOptArg(lineSet, singleLetterOpt, g);
           lineSet = true;
           Lines =  Integer.parseInt(optArg); 
          break;
        case '?':                 // signals invalid option
          usage("Invalid option " + (char) g.getOptopt() + " option");
        break;

          default:
          break;
      }
    }

    if (!fileNameSet)
    {
      usage("Mandatory option [-f] is missing");
    }
 
    if (!patternSet)
    {
      usage("Mandatory option [-p] is missing");
    }

    // Exactly one of -s and -n must be given; because usage exits, the first failed check ends the
    // process.
    if(!sizeSet && !lineSet)
    {
      usage("Mandatory option [-s/-l] is missing");
    }

    if(sizeSet && lineSet)
    {
      usage("Either [-s] or [-l] can be used");
    }
   }

  /*Function is used to check whether optarg is missing, starts with "-" or the option is duplicate
  * input parameter alreadySet= option was already given
  * int arg= option code
  * Getopt g*/
  private String getAndCheckOptArg(boolean alreadySet, int arg, Getopt g)
  {
    String optArg = g.getOptarg();
    System.out.println(optArg);
    // usage never returns, so a duplicate option stops the program before its value is used.
    if (alreadySet)
    { 
      usage("Duplicate " + (char) arg + " option.");
    }

    if((optArg == null) || optArg.startsWith("-"))
    {
      usage("Invalid option argument - " + optArg + ", for option " + arg);
    }
    return (optArg);
 }


  /**
   * Procedure for the usage of parameters
   */
   private void usage(String message) 
   {
      System.out.println("Error: " + message);
      System.out.println("Error: Usage - " + className + " < -f File name ,-p pattern and -s size is required field >");
      System.out.flush();
      System.exit(-1);
   }

   
   /**
    * Parsing must come first because createFile reads fileNameWithPath, fileSize, Lines and
    * listOfPattern, which only parseOption sets.
    */
   public static void main (String args[]) throws IOException
   {
    TestGenerateLog testGenerateLog = new TestGenerateLog();
    testGenerateLog.parseOption(args);
    testGenerateLog.createOrUpdateFileOnInterval();
  }
}
