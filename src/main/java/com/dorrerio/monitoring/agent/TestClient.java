package com.dorrerio.monitoring.agent;

import gnu.getopt.Getopt;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;


public class TestClient{
	
	static BufferedInputStream is = null;
	static PrintStream os= null;
	static int MAX_MSG = 4096;
	static Socket clientSocket = null;
        static String server = "127.0.0.1";
	static int port = 7891;
        static String  type = "init_check_monitor";
	static int frequency = 10000;
        static String strPgmPath =  "c:\\opt\\cavisson\\monitors\\test.bat";      
        static int option =1;
        static int access =1;
        static String remIP = "NA";      
        static String remUserName = "NA";
        static String remPassword = "NA";
        static String cmdArgs = "";
        static String strTestRun = "NA";
        static int mon_timeout = -1;
	static int mon_start_delay = 2;
	static int mon_chk_count = 1;
        
	static int TIME_OUT = 100000;
	
	static int FAIL = -1;
	static int SUCCESS = 1;
	
	static String [] opStr = {"CpuUser",
								"CpuSys",
								"CpuIdle",
								"CpuNice",
								"PageIn",
								"PageOut",
								"SwapIn",
								"SwapOut",
								"DiskIn",
								"DiskOut",
								"Interrupts",
								"FreeMem",
								"loadAvg1m",
								"loadAvg5m",
								"loadAvg15m",
								"ActiveOpens",
								"PassiveOpens",
								"AttemptFails",
								"EstabResets",
								"CurrEstab",
								"InSegs",
								"OutSegs",
								"RetransSegs",
								"InErrs",
								"OutRsts",
								"Collisions",
								"v_swtch"};

	static void showErrorAndExit (String reason, Exception e) {
		System.out.println(reason);
		if (e != null)			
			e.printStackTrace();
		closeSocket();
		System.exit(-1);
	}

	static void usage(String reason) {
		System.out.println(reason);
		System.out.println("Usage : TestClient <-s Server> <-p port number> [-o option] [-i frequncy] [-P path] [-t type] [-I Check Monitor start delay] [-c Check Monitor count] [-T Test Run Number]");
		System.exit(-1);
	}

	public static int tcpSend(){		
                String data = type + ":" + "MON_TEST_RUN=" + strTestRun + ";" + "MON_FREQUENCY=" + frequency
                                + ";" + "MON_PGM_NAME=" + strPgmPath + ";" + "MON_OPTION=" + option + ";"
                                + "MON_ACCESS=" + access + ";" + "MON_REMOTE_IP=" + remIP + ";"
                                + "MON_REMOTE_USER_NAME=" + remUserName + ";" + "MON_REMOTE_PASSWD=" + remPassword + ";" + "MON_TIMEOUT="
                                + mon_timeout + ";" 
				+ "MON_CHECK_START_DELAY=" + mon_start_delay + ";" + "MON_CHECK_COUNT=" + mon_chk_count + ";"
				+ "MON_PGM_ARGS=" + cmdArgs;
         	System.out.println("Sending message - " + data);
		try {
			data += "\n";
			byte[] message = data.getBytes();
			os.write(message);
			os.flush();			
		} catch (Exception e) {
			showErrorAndExit("Error in sending message.", e);
		}

		return SUCCESS;
	}

	public static void closeSocket() {
		try {
			if(os != null)
				os.close();
			os = null;
			if(is != null)
				is.close();
			is = null;
			if(clientSocket != null)
				clientSocket.close();
			clientSocket = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int tcpRecv() {
		
		try {
			clientSocket.setSoTimeout(TIME_OUT);
			int n = 0;
			byte [] message = new byte[MAX_MSG];
			String msg = "";
			try {
				n = is.read(message, 0, MAX_MSG);
			} catch(SocketTimeoutException e) {
				showErrorAndExit("Timeout in receiving message.", e);
			}
			if(n <= 0) {
				showErrorAndExit("Message is of <= 0 length. Connection may be closed by server. length = "+n, null);
			}
			
			msg =  new String(message, 0, n-1);
			System.out.println("-----------Received from Server-------------\n");
			System.out.print(msg);
			return SUCCESS;
		} catch (IOException e) {
			showErrorAndExit("Error in receiving message.", e);
		}
		return FAIL;
	}
	
	public static void parseArgs(String args[]) {
		try {
			Getopt g = new Getopt("TestClient", args, "s:p:P:i:t:o:I:c:T:");
			int c;
			
			while ((c = g.getopt()) != -1) {
				switch (c) {
					case 's':
						server = g.getOptarg();
						break;
					
					case 'p':
						port = Integer.parseInt(g.getOptarg());
						
						if(port <= 0)
							usage("Invalid Port :" + port);
						
						break;
					
					case 'o' :
						option = Integer.parseInt(g.getOptarg());	
						if((option != 1) && (option != 2))
							usage("Invalid option :" + option + ". Option Should be 1 OR 2.");						
						break;
					
					case 'i' :
						frequency = Integer.parseInt(g.getOptarg());
						 
						if(frequency <= 0)
							usage("Invalid interval (frequency) :" + frequency);
						
						break;
					case 'P' :
						strPgmPath = g.getOptarg();
						break;					
					case 'I' :
						mon_start_delay = Integer.parseInt(g.getOptarg());
						if(mon_start_delay <= 0)
							usage("Invalid monitor start delay :" + mon_start_delay);
						break;						

					case 'c' :
						mon_chk_count = Integer.parseInt(g.getOptarg());
						break;					
					case 'T' :
						strTestRun = g.getOptarg();
						break;

					case 't' :
						type = g.getOptarg();
						break;
						
					case '?' :
						usage("Invalid arguments");
						break;
					
					default :
						usage("Invalid arguments");
				}
			}
		} 
		catch (Exception e){usage("TestClient");}
	}
	
	public static void main(String[] args) {
		
		
		parseArgs(args);
		
		try {
			System.out.println("Connecting to Server ...");
			clientSocket = new Socket(server, port);
			is = new BufferedInputStream(clientSocket.getInputStream());
			os = new PrintStream(clientSocket.getOutputStream());			
			System.out.println("Connection made");
		} catch(Exception e) {
			showErrorAndExit("Error in making connection to server", e);
		}
		
		try {
					
			
			tcpSend();			
			
			while(true) {
			tcpRecv();
			System.out.print("\'\n");
			}

		} catch (Exception e) {
			showErrorAndExit("Error in sending/receiving message", e);
		}
	}			
}
