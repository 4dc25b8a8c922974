/*
 * Collects per-interface traffic and error counters for every running VM into the shared map. Each
 * domain's XML description is parsed for interface elements, the target dev name of each is passed
 * to interfaceStats, and one model per interface is stored under "vmName>dev". Errors on a single
 * interface or VM are appended to ret and skipped, the domain being freed in finally. Only a
 * failure to list domains or an error escaping those handlers returns -1.
 */
package com.dorrerio.monitoring.kvm;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import monitor.common.CmonLog;

import org.libvirt.Connect;
import org.libvirt.Domain;
import org.libvirt.DomainInterfaceStats;
import org.libvirt.LibvirtException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class KvmNetworkDataReader implements KVMDataReader {

    private static final String className = "KvmNetworkDataReader";
    private CmonLog cmonLog;
    /**
     * Package-private, so instances come from the factory or other classes in this package.
     */
    KvmNetworkDataReader(CmonLog cmonLog) 
    {
    	this.cmonLog = cmonLog;
    }
    @Override
    public byte readKVMData(Connect con, HashMap<String, Model> hmMetrics, StringBuilder ret) {
        try {
            int[] domainIds = con.listDomains();

            // Returns 0 when no VM is running, so the monitor still deletes the VMs that stopped.
            if (domainIds.length == 0) {
                cmonLog.errorLog(className, "readKVMData", "", "", "No active VMs found.");
                return 0;
            }

            for (int domId : domainIds) {
                Domain vm = null;
                try {
                    vm = con.domainLookupByID(domId);
                } catch (LibvirtException le) {
                    if (ret != null)
                        ret.append("Failed to lookup VM ID ").append(domId).append(": ").append(le.getMessage()).append("\n");
                    continue;
                }

                try {
                    String xml = vm.getXMLDesc(0);

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Parsing rejects any DOCTYPE; such a description lands in the parse-error
                    // catch for this VM and no interfaces are read from it.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(xml));
                    Document document = builder.parse(is);

                    // Matches interface elements at any depth, each handled in its own try so one
                    // bad entry does not stop the rest.
                    NodeList list = document.getElementsByTagName("interface");

                    for (int i = 0; i < list.getLength(); i++) {
                        try {
                            // Takes the first target child; if it or its dev attribute is missing,
                            // the NullPointerException thrown here is caught by the generic
                            // handler below and only this interface is skipped.
                            NodeList targetList = ((Element) list.item(i)).getElementsByTagName("target");
                            Node targetNode = targetList.item(0);
                            NamedNodeMap nodeMap = targetNode.getAttributes();
                            String net = nodeMap.getNamedItem("dev").getNodeValue();

                            DomainInterfaceStats dis = vm.interfaceStats(net);
                            if (dis == null) continue;

                            // Byte counters become MB by two divisions, so 1048576 received bytes
                            // gives 1.0; the raw byte totals are kept alongside.
                            double rxRate = dis.rx_bytes / (1024.0 * 1024.0);  // MB
                            double txRate = dis.tx_bytes / (1024.0 * 1024.0);  // MB
                            long rxErrors = dis.rx_errs;
                            long txErrors = dis.tx_errs;
                            long totalRxBytes = dis.rx_bytes;
                            long totalTxBytes = dis.tx_bytes;

                            KvmNetworkModel model = new KvmNetworkModel();
                            model.setRxRateMBps(rxRate);
                            model.setTxRateMBps(txRate);
                            model.setRxErrors(rxErrors);
                            model.setTxErrors(txErrors);
                            model.setTotalRxBytes(totalRxBytes);
                            model.setTotalTxBytes(totalTxBytes);
                            // The NIC speed is a fixed 10000 Mbps, not read from the host.
                            model.setNicSpeedMbps(10_000.0);  // Default 10 Gbps

                            // Keys like "web01>vnet0" let one VM report several interfaces; the
                            // same dev twice overwrites the earlier entry.
                            String key = vm.getName() + ">" + net;
                            hmMetrics.put(key, model);

                        } catch (LibvirtException le) {
                            if (ret != null)
                                ret.append("Failed to read stats for interface in VM ").append(vm.getName()).append(": ").append(le.getMessage()).append("\n");
                        } catch (Exception e) {
                            if (ret != null)
                                ret.append("Error processing interface in VM ").append(vm.getName()).append(": ").append(e.getMessage()).append("\n");
                        }
                    }
                } catch (LibvirtException le) {
                    // XML fetch failures are told apart from parse failures only by the message
                    // text.
                    if (ret != null)
                        ret.append("Failed to fetch XML for VM ").append(vm.getName()).append(": ").append(le.getMessage()).append("\n");
                } catch (Exception e) {
                    if (ret != null)
                        ret.append("Error parsing XML for VM ").append(vm.getName()).append(": ").append(e.getMessage()).append("\n");
                } finally {
                    try {
                        // Freed whether or not the XML was read, since vm is set once lookup has
                        // succeeded.
                        vm.free();
                    } catch (LibvirtException le) {
                        if (ret != null)
                            ret.append("Failed to free VM ID ").append(domId).append(": ").append(le.getMessage()).append("\n");
                    }
                }
            }

            return 0;

        } catch (LibvirtException le) {
            if (ret != null)
                ret.append("Libvirt exception in KvmNetworkDataReader: ").append(le.getMessage());
            // Reached only by errors outside the per-VM handling, such as listDomains failing;
            // nothing is logged here, the caller gets ret.
            return -1;
        } catch (Exception e) {
            if (ret != null)
                ret.append("Unexpected exception in KvmNetworkDataReader: ").append(e.getMessage());
            return -1;
        }
    }

    @Override
    public int getNumMetrics() {
        // Seven setters are filled per interface above.
        return 7;
    }
}
