package com.dorrerio.monitoring.snmp;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import monitor.common.CmonLog;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Holds one SNMP agent's connection state (transport, PDU, target), the monitors registered on it,
 * device lists and timing statistics.
 */
public class SnmpConInfo
{

	public static final String className = "SnmpConInfo";
	private boolean isDeleted = true;
	private CmonLog cmonLog;
	private SnmpProperties properties;
	private PDU pdu;
	private Target target;
	private Snmp snmpTransport;
	private boolean isOidAdded = false;
	private String hostname = "Default";
	private String serialNum = "Default";
	private String[] OidListArray;
	private String host;
	private String port;
	/**
	 * Vector makes single add and remove calls synchronized. The setters can replace it with any
	 * List.
	 */
	private List<String> deviceList = new Vector<String>();
	private ArrayList<cm_snmp_monitor> snmpMonRegisterList = new ArrayList<cm_snmp_monitor>();
	private List<String> tempDeviceList = new Vector<String>();
	
	public SnmpConInfo(SnmpProperties properties, String Host, String Port)
	{
		this.properties = properties;
		this.host = Host;
		this.port = Port;
	}
	
	public SnmpConInfo(CmonLog cmonLog, SnmpProperties properties, String Host, String Port)
	{
		this.properties = properties;
		this.host = Host;
		this.cmonLog = cmonLog;
		this.port = Port;
	}

	public String getPort() 
	{
		return port;
	}

	public void setPort(String port) 
	{
		this.port = port;
	}
	 
	public boolean isDeleted() 
	{
		return isDeleted;
	}
	
	public void setDeleted(boolean isDeleted) 
	{
		this.isDeleted = isDeleted;
	}

	public List<String> getTempDeviceList() 
	{
		return tempDeviceList;
	}

	public void setTempDeviceList(List<String> tempDeviceList) 
	{
		this.tempDeviceList = tempDeviceList;
	}

	
	public void addTempDevice(String tempDevice) 
	{
		this.tempDeviceList.add(tempDevice);
	}
	
	public void removeTempDevice(String tempDevice) 
	{
		this.tempDeviceList.remove(tempDevice);
	}

	public void clearTempDevice()
	{
		this.tempDeviceList.clear();
	}
	
	public ArrayList<cm_snmp_monitor> getSnmpMonRegisterList() 
	{
		return snmpMonRegisterList;
	}
	
	public int getSnmpMonRegisterCount() 
	{
		return snmpMonRegisterList.size();
	}
	
	public void addInSnmpMonRegisterList(cm_snmp_monitor snmpMonitor) 
	{
		snmpMonRegisterList.add(snmpMonitor);
	}

	public void delFromSnmpMonRegisterList(cm_snmp_monitor snmpMonitor) 
	{
		snmpMonRegisterList.remove(snmpMonitor);
	}

	public SnmpProperties getProperties() 
	{
		return properties;
	}

	public void setProperties(SnmpProperties properties) 
	{
		this.properties = properties;
	}

	/**
	 * Created once, on first use. If the transport constructor throws, the field stays null and
	 * the next call retries. If listen throws, the unlistened instance is kept and returned.
	 */
	public Snmp getSnmpTransport()
	{
		// get the snmp Transport Mapping
		if (snmpTransport == null)
		{
			try
			{
				snmpTransport = new Snmp(new DefaultUdpTransportMapping());
				//Before a Snmp session can be used to send requests, we have to make sure the UDP transport mapping instance is ready to send and receive messages:
				snmpTransport.listen();
			}
			catch (IOException e)
			{
				cmonLog.errorLog(className, "getSnmpTransport", "", "", "Error in SNMP transport := ");
			}
		}
		return snmpTransport;
	}
	
	public void closeTransport()
	{
		if(snmpTransport != null)
		{
			try
			{
				snmpTransport.close();
			}
			catch(IOException e)
			{
				cmonLog.errorLog(className, "closeTransport", "", "", "Error in closing SNMP transport := ");
			}
		}
		
	}

	public String getHost() 
	{
		return host;
	}

	public void setHost(String host) 
	{
		this.host = host;
	}

	public String[] getOidListArray()
	{
		return OidListArray;
	}

	public void setOidListArray(String[] oidListArray) 
	{
		OidListArray = oidListArray;
	}

	public void createAndSetConnectionInfo()
	{
		// Only version value 3 (SnmpConstants.version3) takes the USM path. Values 0 (v1) and 1
		// (v2c) use a community target.
		if ((properties.getVersion().intValue() == 3))//if version = 3 (for Snmp v3)
		{
			setSnmpV3Credentail();
		}
		
		else//if version < 3
		{
			setSnmpV2Credentail();
		}
		
	}

	public boolean isOidAdded() 
	{
		return isOidAdded;
	}

	public void setOidAdded(boolean isOidAdded)
	{
		this.isOidAdded = isOidAdded;
	}

	public List<String> getDeviceList() 
	{
		return deviceList;
	}

	public void setDeviceList(List<String> deviceList) 
	{
		this.deviceList = deviceList;
	}

	public void addDevice(String device) 
	{
		this.deviceList.add(device);
	}
	
	public void removeDevice(String device) 
	{
		this.deviceList.remove(device);
	}
	
	
	public PDU getPdu() 
	{
		return pdu;
	}

	public void setPdu(PDU pdu)
	{
		this.pdu = pdu;
	}

	public Target getTarget() 
	{
		return target;
	}

	private  void setSnmpV3Credentail()
	{
		pdu = new ScopedPDU();/*In SNMPv3 we do not send the community string information, as we have done so far in SNMP v1 and v2c. 
		                         Instead client initiates so-called discovery process to identify the remote peer and collection 
		                         parameters such as System Id., Boot Counter and Time.*/

		//create target for snmp v3 
		target = new UserTarget();
		// These are the defaults when a property is absent or its text is not recognised. Level 1
		// is SecurityLevel.NOAUTH_NOPRIV.
		OID authProtocol = AuthMD5.ID;
		OID privProtocol = Priv3DES.ID;
		int securityLevel = 1;
		OctetString userName = new OctetString("");
		OctetString authPassphrase = new OctetString("");
		OctetString privPassphrase= new OctetString("");
		/*To enable message security a USM instance has to be added to the MessageDispatcher using the registerSecurityModel() method. 
		 * We create the USM using the local engine ID, which is used to authenticate 
		 * and encrypt outgoing SNMPv3 messages and to authenticate and decrypt incoming SNMPv3 messages. 
		 * Please keep in mind that the so-called snmpEngineID and its uniqueness is critical in order to secure SNMPv3 message exchange. 
		 * A stack may refuse to authenticate or decrypt a message, which was signed using two different engine IDs. On the other hand 
		 * using the same engine ID for two different stacks will result in erroneous behavior, because the parties cannot deal 
		 * appropriately with encrypted scopedPDUs.
		 * Another prerequisite for message security is that to receive encrypted PDUs or to sign outgoing messages a 
		 * local user (see section definition of a user that we have a look at later) with the agent's engine ID has to be defined. 
		 * For encrypting and authenticating outgoing messages, the Snmp session with the Target's engine ID will automatically localize 
		 * the user (client) then and the passwords into keys.*/

		OctetString engineId = new OctetString(MPv3.createLocalEngineID());
		// SecurityModels.getInstance() is shared by the whole process, so each v3 setup registers
		// its USM in the same registry.
		USM usm = new USM(SecurityProtocols.getInstance(), engineId, 1); 

		SecurityModels.getInstance().addSecurityModel(usm);

		if (properties.getVersion() != null)
		{
			target.setVersion(properties.getVersion());
		}

		if (properties.getUsername() != null)
		{
			userName = new OctetString(properties.getUsername());
		}

		// Matching is case-insensitive. An unrecognised name keeps 3DES here and MD5 below.
		if (properties.getPrivprotocol() != null)
		{
			if (properties.getPrivprotocol().equalsIgnoreCase("DES"))
			{
				privProtocol = PrivDES.ID;
			}
			else if (properties.getPrivprotocol().equalsIgnoreCase("3DES"))
			{
				privProtocol = Priv3DES.ID;
			}
			else if (properties.getPrivprotocol().equalsIgnoreCase("AES128"))
			{
				privProtocol = PrivAES128.ID;
			}
			else if (properties.getPrivprotocol().equalsIgnoreCase("AES192"))
			{
				privProtocol = PrivAES192.ID;
			}
			else if (properties.getPrivprotocol().equalsIgnoreCase("AES256"))
			{
				privProtocol = PrivAES256.ID;
			}
		}

		if (properties.getAuthprotocol() != null)
		{
			// set the authentication protocol
			if (properties.getAuthprotocol().equalsIgnoreCase("MD5"))
			{
				authProtocol = AuthMD5.ID;
			}
			else if (properties.getAuthprotocol().equalsIgnoreCase("SHA"))
			{
				authProtocol = AuthSHA.ID;
			}
			else if (properties.getAuthprotocol().equalsIgnoreCase("SHA224"))
			{
				// Class names give the HMAC output length: SHA224 selects HMAC-SHA-224 truncated
				// to 128 bits, and SHA256 selects it truncated to 192 bits.
				authProtocol = AuthHMAC128SHA224.ID;
			}
			else if (properties.getAuthprotocol().equalsIgnoreCase("SHA256"))
			{
				authProtocol = AuthHMAC192SHA256.ID;
			}
			else if (properties.getAuthprotocol().equalsIgnoreCase("SHA384"))
			{
				authProtocol = AuthHMAC256SHA384.ID;
			}
			else if (properties.getAuthprotocol().equalsIgnoreCase("SHA512"))
			{
				authProtocol = AuthHMAC384SHA512.ID;
			}
		}

		if (properties.getSecuritylevel() != null)
		{
			// The three strings are distinct, so at most one branch matches. Unknown text keeps
			// level 1.
			if (properties.getSecuritylevel().equalsIgnoreCase("authNoPriv"))
			{
				securityLevel = SecurityLevel.AUTH_NOPRIV;
			}
			if (properties.getSecuritylevel().equalsIgnoreCase("authPriv"))
			{
				securityLevel = SecurityLevel.AUTH_PRIV;
			}
			if (properties.getSecuritylevel().equalsIgnoreCase("noAuthNoPriv"))
			{
				securityLevel = SecurityLevel.NOAUTH_NOPRIV;
			}
		}

		if (properties.getAuthpassphrase() != null)
		{
			// set the authentication password 
			 authPassphrase = new OctetString(properties.getAuthpassphrase());
		}

		if (properties.getPrivpassphrase() != null)
		{
			privPassphrase = new OctetString(properties.getPrivpassphrase());
		}

		// add user
		getSnmpTransport().getUSM().addUser(userName, new UsmUser(userName, authProtocol, authPassphrase, privProtocol, privPassphrase));
		//target is responsible for encrypting outgoing messages by the snmp session
		target.setSecurityLevel(securityLevel);
		target.setSecurityName(userName);
		if (properties.getRetries() != null)
			target.setRetries(properties.getRetries());
		if (properties.getTimeOut() != null)
			target.setTimeout(properties.getTimeOut().intValue());
	}

	/*it is used for snmpV2 and snmpV1*/
	private void setSnmpV2Credentail()
	{
		// Null properties below leave the CommunityTarget's own defaults in place.
		pdu = new PDU();// snmp v1 and v2c uses PDU class
		//Push the destination information on the target holder, which is a CommunityTarget for community based security protocols
		target = new CommunityTarget();  //	target encapsulates a GenericAddress to UDP address conversion, the access credentials and the base line retry rate and timeout
		if (properties.getCommunity() != null)// add community to snmp
		{
			target.setSecurityName(new OctetString(properties.getCommunity()));//In an SNMP context a target is set with the community string to use, the target address and retry properties
		}

		if (properties.getVersion() != null) // set snmp version (v1 or v2c)
		{
			target.setVersion(properties.getVersion());
		}

		if (properties.getRetries() != null)// set the retries value
		{
			target.setRetries(properties.getRetries());
		}

		if (properties.getTimeOut() != null)// set the timeout value
		{
			target.setTimeout(properties.getTimeOut().intValue());
		}
	}

	public String getHostName()
	{
		return hostname;
	}
	
	/**
	 * Sends a GET for sysName.0. Precondition: createAndSetConnectionInfo has set the PDU, and the
	 * PDU holds no bindings on entry, since finally removes index 0. An empty value becomes
	 * "Default". A null response or an exception keeps the previous hostname.
	 */
	public String setHostName() //this method is set the hostname of this server
	{
		try
		{
			getPdu().add(new VariableBinding(new OID(".1.3.6.1.2.1.1.5.0")));
			ResponseEvent response = getSnmpTransport().send(getPdu(), getTarget());
			PDU pdu = response.getResponse();
			if (pdu == null)
			{
				cmonLog.errorLog(className, "setHostName", "", "", "Error in set host name");
			}

			else
			{
				hostname = pdu.get(0).toValueString();
				
				for(int i = 0;i < pdu.size();i++)
				{
					pdu.get(i);
				}
				
				if (hostname == null || hostname.length() == 0)
				{
					hostname = "Default";
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			getPdu().remove(0);
		}
		return hostname;
	}

	/**
	 * Walks the ifPhysAddress column. Each row yields one column, so the inner break exits after
	 * one value. The last row with an address that is neither empty nor 00-00-00-00-00-00 wins.
	 * With no such row the result is host.
	 */
	public String setSerialNum()
	{
		try 
		{
			// getTable builds its own requests from the OID array. This binding exists only until
			// finally removes it, and it leaves the shared PDU empty again.
			getPdu().add(new VariableBinding(new OID(".1.3.6.1.2.1.2.2.1.6")));
			TableUtils tutils;
			
			// SNMPv1 has no GETBULK, so version 0 keeps the default factory. -91 equals
			// PDU.GETBULK.
			if ((properties.getVersion()).intValue() == 0)
				tutils = new TableUtils(getSnmpTransport(), new DefaultPDUFactory());
			else
				// GETBULK PDU type
				tutils = new TableUtils(getSnmpTransport(), new DefaultPDUFactory(-91));

			serialNum = host;
			List<TableEvent> tevents =  tutils.getTable(getTarget(), new OID[] {  new OID(".1.3.6.1.2.1.2.2.1.6") }, null, null);
			for (TableEvent tevent : tevents)
			{
				if (tevent.isError())
				{
					cmonLog.errorLog(className, "setSerialNum", "", "", "Not get the Physical Address for Device ");
					continue;
				}

				VariableBinding[] varBinds = tevent.getColumns();
				for (int i = 0; i < varBinds.length; i++)
				{
					if ((!varBinds[i].toValueString().equals("")) && (!varBinds[i].toValueString().equals("00-00-00-00-00-00")))
					{
						serialNum = varBinds[i].toValueString();
						break;
					}
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
			getPdu().remove(0);
		}
		return serialNum;
	}

	public String getSerialNum()
	{
		return serialNum;
	}
	
	/**
	 * Timing statistics. min and max start at the opposite extremes so the first recorded sample
	 * sets both.
	 */
	private int min = Integer.MAX_VALUE;
	private int max = Integer.MIN_VALUE;
	private int sum = 0;
	private int count = 0;
	private int last = 0;
	private long discoveryCount = 0;
	private long notDiscoveryCount = 0;
	private long startTime = -1;
	private int index = 0;
	
	private void setMax(int newMax)
	{	
		if (max < newMax)
			max = newMax;
	}
	
	private void setMin(int newMin)
	{
		if (min > newMin)
			min = newMin;
	}
	
	private void setSum(int newSum)
	{
		sum = sum + newSum;
	}
	
	private void setCount()
	{
		count++;
	}
	
	// to skip first count
	public void setCount(int skipCount)
	{
		index = skipCount;
	}

	
	public void setLast(int newLast)
	{
		last = newLast;
	}
	
	public long getDiscoveryCount()
	{
		return discoveryCount;
	}
	
	public void incDiscoveryCount()
	{
		discoveryCount++;
	}
	
	public long getNotDiscoveryCount()
	{
		return notDiscoveryCount;
	}
	
	public void incNotDiscoveryCount()
	{
		notDiscoveryCount++;
	}
	
	/**
	 * Adds one duration to sum, min, max and count and logs the summary. reset then clears last
	 * and startTime for the next setStartTime.
	 */
	public void setCurrData(int newLast)
	{
		last = newLast;
		setSum(newLast);
		setMin(newLast);
		setMax(newLast);
		setCount();
		
		if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog("MonitorProcessesTiming", "setCurrData", "", "", "MonitorPerfStats:"+getTimesData());
		reset();
	}
	
	public void setStartTime()
	{
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Records the elapsed ms since setStartTime. Example: start 1000 and now 1250 record 250.
	 */
	public void setTotalTime()
	{
		if (index == 0)
		{
			startTime = System.currentTimeMillis() - startTime;
			setCurrData((int)startTime);
		}
		else
		{
			index--;
		}
	}
	
	private String commaFormat(double value)
	{
		DecimalFormat form = new DecimalFormat("#,###");
		return form.format(value);
	}

	/**
	 * sum/count is integer division. Sum 7 over count 2 gives avg 3, not 3.5. The #,### format
	 * prints 12345 as "12,345".
	 */
	private String getTimesData()
	{
		double avg = 0;
		if (count != 0)
			avg = sum/count;	
		return "avg; "+commaFormat(avg)+ "|min; "+commaFormat(min)+ "|max; "+commaFormat(max)+ "|count; "+count;
	}

	public void reset()
	{
		last = 0;
		startTime = -1;
	}

	@Override 
	public String toString() 
	{
		return "SnmpConInfo [pdu=" + pdu + ", target=" + target + ", deviceList=" + deviceList + ", snmpTransport=" + snmpTransport + ", hostname=" + hostname + ", host=" + host + "]";
	}
	
}
