// Stand-in for WebSphere's com.ibm.websphere.pmi.PmiConstants (no registry serves WebSphere's
// classes). The WebSphere monitor implements it and uses none of its constants.
package com.ibm.websphere.pmi;

public interface PmiConstants {
}
