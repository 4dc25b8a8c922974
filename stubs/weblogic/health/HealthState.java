// Stand-in for WebLogic Server's weblogic.health.HealthState (no registry serves WebLogic's
// classes). Holds only what the server health monitor reads from the "HealthState" attribute of a
// server runtime or thread pool runtime MBean: the state as a number (0 is OK, higher is worse). A
// stand-in WebLogic JMX host hands in serialized objects of this class.
package weblogic.health;

import java.io.Serializable;

public class HealthState implements Serializable {

  private static final long serialVersionUID = 1L;

  private final int state;

  public HealthState(int state) {
    this.state = state;
  }

  public int getState() {
    return state;
  }
}
