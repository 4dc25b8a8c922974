/*
 * Recognises statsd type keywords one character per call: dataTypeFSM matches "timers", "count" or
 * "gauge", and timerSubTypeFSM matches "upper", "lower", "mean" or "count". All progress lives in
 * a FSMDataTypeStatePreserver that the caller fills with setCh before each call, so one holder
 * tracks one word and its state must be set back to 0 before the next word. CavStatsdProducerExt
 * keeps a separate holder for each matcher and resets both at every newline. Each call returns
 * NOTFOUND while the letters so far still match, the recognised Datatype on the keyword's last
 * letter, and INVALIDDATATYPE on the first mismatch.
 */
package com.dorrerio.cavmon.cavstatsd.external_statsd;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

/**
 * Has no fields of its own, so one instance can drive any number of holders; all matching state is
 * kept in the holder passed to each call.
 */
public class DataTypeFSM {
  /**
   * Inner, non-static class, so holders are created through an existing matcher, as in fsm.new
   * FSMDataTypeStatePreserver().
   */
  public class FSMDataTypeStatePreserver {
    /**
     * Character the next matcher call consumes.
     */
    private char ch;
    /**
     * Number of keyword letters accepted so far; 0 means the next character picks the candidate
     * keyword. The matchers only ever raise it, never reset it.
     */
    private int state;
    /**
     * Candidate keyword chosen by the first letter, null until then. Its meaning depends on which
     * matcher drives the holder, since COUNT is used by both.
     */
    private Datatype dt;

    public char getCh() {
      return ch;
    }

    public void setCh(char ch) {
      this.ch = ch;
    }

    public int getState() {
      return state;
    }

    public void setState(int state) {
      this.state = state;
    }

    public Datatype getDt() {
      return dt;
    }

    public void setDt(Datatype dt) {
      this.dt = dt;
    }

  }

  public DataTypeFSM()
  {
    
  }

  /**
   * Example for "gauge": g sets dt to GAUGE and state 1, then a, u and g each raise state and
   * return NOTFOUND, and e at state 4 returns GAUGE. For "gx", the x at state 1 returns
   * INVALIDDATATYPE and leaves state and dt unchanged.
   */
  public Datatype dataTypeFSM(FSMDataTypeStatePreserver datatypefsmObj)
  {
    char alpha = datatypefsmObj.getCh();
    // The first letter alone decides the keyword, since t, c and g each start exactly one of the
    // three words.
    if(datatypefsmObj.getState() == 0)
    {
      if(alpha == 't')
      {
        datatypefsmObj.setDt(Datatype.TIMERS);
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(alpha == 'c')
      {

        datatypefsmObj.setDt(Datatype.COUNT);
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }  
      else if(alpha == 'g')
      {
        datatypefsmObj.setDt(Datatype.GAUGE);
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else
      {
        return Datatype.INVALIDDATATYPE;
      }
    }

    // Later letters are checked against the keyword chosen at state 0, with state naming which
    // position is expected next.
    if(datatypefsmObj.getDt() == Datatype.COUNT)
    {
      if(datatypefsmObj.getState() == 1 && alpha == 'o')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 2 && alpha == 'u')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 3 && alpha == 'n')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 4 && alpha == 't')
      {
        // The final letter returns the type but leaves state at 4; CavStatsdProducerExt stops
        // calling dataTypeFSM once its currDT is no longer NOTFOUND.
        return Datatype.COUNT;
      }
      else
      {
        // A mismatch changes neither state nor dt, and the caller then skips the rest of the line
        // until the newline resets state to 0.
        return Datatype.INVALIDDATATYPE;     
      }
    }
    else if(datatypefsmObj.getDt() == Datatype.TIMERS)
    {
      if(datatypefsmObj.getState() == 1 && alpha == 'i')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 2 && alpha == 'm')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 3 && alpha == 'e')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 4 && alpha == 'r')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 5 && alpha == 's')
      {
        return Datatype.TIMERS;
      }
      else
      {
        return Datatype.INVALIDDATATYPE;     
      }
    }
    else if(datatypefsmObj.getDt() == Datatype.GAUGE)
    {
      if(datatypefsmObj.getState() == 1 && alpha == 'a')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 2 && alpha == 'u')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 3 && alpha == 'g')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 4 && alpha == 'e')
      {
        return Datatype.GAUGE;
      }
      else
      {
        return Datatype.INVALIDDATATYPE;     
      }
    }
    else
    {
      // Reached when state is non-zero but dt is none of the three keywords, for example a holder
      // last driven by timerSubTypeFSM without a reset.
      return Datatype.INVALIDDATATYPE;     
    }
  }

  /**
   * Same scheme applied to the sub-type word of a timers line: CavStatsdProducerExt feeds it
   * characters up to the first pipe and stops at the first INVALIDDATATYPE. The letters u, l, m
   * and c start "upper", "lower", "mean" and "count", mapped to MAX, MIN, AVG and COUNT.
   */
  public Datatype timerSubTypeFSM(FSMDataTypeStatePreserver datatypefsmObj)
  {
    char alpha = datatypefsmObj.getCh();
    if(datatypefsmObj.getState() == 0)
    {
      if(alpha == 'u')
      {
        datatypefsmObj.setDt(Datatype.MAX);
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(alpha == 'l')
      {

        datatypefsmObj.setDt(Datatype.MIN);
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }  
      else if(alpha == 'm')
      {

        datatypefsmObj.setDt(Datatype.AVG);
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(alpha == 'c')
      {

        datatypefsmObj.setDt(Datatype.COUNT);
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }  
      else
      {
        return Datatype.INVALIDDATATYPE;
      }
    }

    // COUNT here is the timer sub-type, matched letter for letter like the top-level "count"
    // keyword.
    if(datatypefsmObj.getDt() == Datatype.COUNT)
    {
      if(datatypefsmObj.getState() == 1 && alpha == 'o')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 2 && alpha == 'u')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 3 && alpha == 'n')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 4 && alpha == 't')
      {
        return Datatype.COUNT;
      }
      else
      {
        return Datatype.INVALIDDATATYPE;     
      }
    }
    else if(datatypefsmObj.getDt() == Datatype.MIN)
    {
      if(datatypefsmObj.getState() == 1 && alpha == 'o')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 2 && alpha == 'w')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 3 && alpha == 'e')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 4 && alpha == 'r')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.MIN;
      }
      else
      {
        return Datatype.INVALIDDATATYPE;     
      }
    }
    else if(datatypefsmObj.getDt() == Datatype.MAX)
    {
      // Both p's of "upper" are checked separately, at states 1 and 2.
      if(datatypefsmObj.getState() == 1 && alpha == 'p')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 2 && alpha == 'p')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 3 && alpha == 'e')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 4 && alpha == 'r')
      {
        return Datatype.MAX;
      }
      else
      {
        return Datatype.INVALIDDATATYPE;     
      }
    }
    else if(datatypefsmObj.getDt() == Datatype.AVG)
    {
      // "mean" has four letters, so AVG completes at state 3 rather than 4.
      if(datatypefsmObj.getState() == 1 && alpha == 'e')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 2 && alpha == 'a')
      {
        datatypefsmObj.setState(datatypefsmObj.getState() + 1);
        return Datatype.NOTFOUND;
      }
      else if(datatypefsmObj.getState() == 3 && alpha == 'n')
      {
        return Datatype.AVG;
      }
      else
      {
        return Datatype.INVALIDDATATYPE;     
      }
    }
    else
    {
      return Datatype.INVALIDDATATYPE;     
    }
  }
}
