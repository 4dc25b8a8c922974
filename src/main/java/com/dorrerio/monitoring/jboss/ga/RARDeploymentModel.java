/*
 * Holds a deployment state and two version numbers with setters and getters, all starting at zero.
 * printResult renders them as a positional line joined by separator, and toString renders them as
 * labelled text.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class RARDeploymentModel implements Model {

    private int state = 0;
    private double RARVersion = 0.0;
    private double version = 0.0;

    private String separator = " ";

    public String printResult() {

        // Column order here is RARVersion, version, state, which differs from the order used in
        // toString.
        return (Utils.fmtDouble(RARVersion) + separator) +
               (Utils.fmtDouble(version) + separator) +
               (Utils.fmtDouble(state));

    }

    public String toString() {

        return "state = " + state +
                "RARVersion = " + RARVersion +
                "version = " + version;

    }

    public void setState(int state) {
        this. state = state;
    }

    public int getState() {
       return state;
    }


    public void setRARVersion(double RARVersion) {
        this.RARVersion = RARVersion;
    }

    public double getRARVersion() {
       return RARVersion ;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public double getVersion() {
       return version;
    }
 
}
