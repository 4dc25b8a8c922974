/*
 * Reads per-disk sizes and I/O byte counts for every running VM into the shared map. For each
 * active domain id it looks the domain up, parses its XML description for disk targets, queries
 * block info and block stats per target, and stores one model under "vmName>target". Failures on
 * one VM or one disk are appended to ret and the loop moves on, the domain being freed in a
 * finally block. Errors that escape the per-VM handlers are logged with a stack trace and return
 * -1.
 */
package com.dorrerio.monitoring.kvm;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import monitor.common.CmonLog;

import org.libvirt.Connect;
import org.libvirt.Domain;
import org.libvirt.DomainBlockInfo;
import org.libvirt.DomainBlockStats;
import org.libvirt.LibvirtException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class KvmDiskDataReader implements KVMDataReader {

    private static final String className = "KvmDiskDataReader";
    private CmonLog cmonLog;

    public KvmDiskDataReader(CmonLog cmonLog) {
        this.cmonLog = cmonLog;
    }

    @Override
    public byte readKVMData(Connect connect, HashMap<String, Model> hmMetrics, StringBuilder ret) {
        try {
            int[] activeDomainIds = connect.listDomains();

            // Returns 0 when no VM is running, so the monitor still deletes the VMs that stopped.
            if (activeDomainIds.length == 0) {
                cmonLog.errorLog(className, "readKVMData", "", "", "No active VMs found.");
                return 0;
            }

            for (int domainId : activeDomainIds) {
                Domain domain = null;
                try {
                    domain = connect.domainLookupByID(domainId);
                } catch (LibvirtException e) {
                    if (ret != null)
                        ret.append("Failed to lookup VM ID ").append(domainId).append(": ").append(e.getMessage()).append("\n");
                    continue;
                }

                String vmName = domain.getName();
                try {
                    // Flag 0 requests the default description, whose disk elements carry the
                    // target names that blockStats and blockInfo accept.
                    String xml = domain.getXMLDesc(0);

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // With DOCTYPE declarations disallowed, a description containing one makes
                    // parse throw, which is reported for this VM only.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(xml));
                    Document document = builder.parse(is);

                    // Matches disk elements at any depth, so the device filter below is what
                    // narrows them.
                    NodeList disks = document.getElementsByTagName("disk");

                    for (int i = 0; i < disks.getLength(); i++) {
                        Element diskElement = (Element) disks.item(i);

                        // Keeps entries whose device attribute is disk in any case, skipping other
                        // kinds such as cdrom; entries lacking a source or target element are
                        // skipped next.
                        if (!"disk".equalsIgnoreCase(diskElement.getAttribute("device")))
                            continue;

                        Element source = (Element) diskElement.getElementsByTagName("source").item(0);
                        if (source == null)
                            continue;

                        Element targetElement = (Element) diskElement.getElementsByTagName("target").item(0);
                        if (targetElement == null)
                            continue;

                        // An absent dev attribute yields an empty string and is skipped; otherwise
                        // the name, e.g. vda, is both the stats handle and the second half of the
                        // map key.
                        String diskPath = targetElement.getAttribute("dev");
                        if (diskPath == null || diskPath.isEmpty())
                            continue;

                        try {
                            DomainBlockStats stats = domain.blockStats(diskPath);
                            DomainBlockInfo info = domain.blockInfo(diskPath);

                            if (stats == null || info == null)
                                continue;

                            KvmDiskModel diskModel = new KvmDiskModel();
                            // Sizes below divide by 1024 three times: a capacity of 10737418240
                            // bytes becomes 10.0.
                            diskModel.setDiskName(diskPath);

                            // Convert bytes to GB
                            diskModel.setActualSize(info.getPhysical() / (1024.0 * 1024 * 1024));
                            diskModel.setProvisionedSize(info.getAllocation() / (1024.0 * 1024 * 1024));
                            diskModel.setSize(info.getCapacity() / (1024.0 * 1024 * 1024));

                            // Only the target named vda, in any case, is flagged bootable, which
                            // the model stores as 1; every other disk gets 0.
                            boolean isBootable = "vda".equalsIgnoreCase(diskPath);
                            diskModel.setBootable(isBootable);

                            // Byte counts are divided by 1024 twice, so 52428800 read bytes is
                            // stored as 50.0.
                            diskModel.setDataReadRate(stats.rd_bytes / (1024.0 * 1024));   // MB
                            diskModel.setDataWriteRate(stats.wr_bytes / (1024.0 * 1024));  // MB

                            // Latencies are fixed at 0.0 so the printed line still has all nine
                            // columns.
                            diskModel.setDiskFlushLatency(0.0);
                            diskModel.setDiskReadLatency(0.0);
                            diskModel.setDiskWriteLatency(0.0);

                            // A key such as "web01>vda" keeps same-named targets on different VMs
                            // apart; a repeated key overwrites the earlier model.
                            String key = vmName + ">" + diskPath;
                            hmMetrics.put(key, diskModel);

                            // The model is formatted for the debug log only when the log level is
                            // INFO or higher.
                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "readKVMData", "", "",
                                    String.format("VM=%s Disk=%s Metrics: %s", vmName, diskPath, diskModel.printResult()));
                            }

                        } catch (LibvirtException e) {
                            // A stats or info failure drops just this disk and the loop continues
                            // with the next element.
                            if (ret != null)
                                ret.append("Disk target ").append(diskPath).append(" not found for VM ").append(vmName).append(": ").append(e.getMessage()).append("\n");
                        }
                    }
                } catch (Exception e) {
                    if (ret != null)
                        ret.append("Error parsing XML for VM ").append(vmName).append(": ").append(e.getMessage()).append("\n");
                } finally {
                    try {
                        // Runs whether or not parsing succeeded; a failed free is only recorded in
                        // ret.
                        domain.free();
                    } catch (LibvirtException e) {
                        if (ret != null)
                            ret.append("Failed to free VM ID ").append(domainId).append(": ").append(e.getMessage()).append("\n");
                    }
                }
            }

            return 0;
        } catch (Exception e) {
            if (ret != null)
                ret.append("Error reading KVM disk data: ").append(e.getMessage());
            cmonLog.stackTraceLog(className, "readKVMData", "", "", (ret != null ? ret.toString() : "") + ", Exception", e);
            return -1;
        }
    }

    @Override
    public int getNumMetrics() {
        // Matches the nine values printResult writes per disk.
        return 9;
    }
}
