/*
 * Describes one parsed metric: its name text, data type, the start and end offsets of its value in
 * the packet buffer, and two hash values. Equality and hashing use only the two hashes, so it can
 * key a map without comparing text. clone gives the separate instance that the producer caches.
 */
package com.dorrerio.cavmon.cavstatsd.common;

public class CavString implements Cloneable{

    private String dataStr = "";
    private Datatype dataType;
    private int startDataoff;
    private int endDataOff;
    private int hashcode ;
    private int hashcodeLevel2;


    public int getHashcodeLevel2() {
        return hashcodeLevel2;
    }

    public void setHashcodeLevel2(int hashcodeLevel2) {
        this.hashcodeLevel2 = hashcodeLevel2;
    }

    public Datatype getDataType() {
        return dataType;
    }

    public void setDataType(Datatype dataType) {
        this.dataType = dataType;
    }

    /**
     * @return the dataStr
     */
    public String getDataStr() {
        return dataStr;
    }

    /**
     * @param dataStr the dataStr to set
     */
    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    /**
     * @return the startDataoff
     */
    public int getStartDataoff() {
        return startDataoff;
    }

    /**
     * @param startDataoff the startDataoff to set
     */
    public void setStartDataoff(int startDataoff) {
        this.startDataoff = startDataoff;
    }

    /**
     * @return the endDataOff
     */
    public int getEndDataOff() {
        return endDataOff;
    }

    /**
     * @param endDataOff the endDataOff to set
     */
    public void setEndDataOff(int endDataOff) {
        this.endDataOff = endDataOff;
    }

    public int getHashcode() {
        return hashcode;
    }

    public void setHashcode(int hashcode) {
        this.hashcode = hashcode;
    }

    @Override
    public int hashCode() {
        // Returns the stored field, so it must be set before the instance is used as a key;
        // changing it after insertion strands the map entry.
        return hashcode;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Instances with equal hashcode and hashcodeLevel2 are equal even when dataStr, offsets or
        // dataType differ.
        if ((obj instanceof CavString) && (this.getHashcode() ==((CavString)obj).getHashcode()) && (this.getHashcodeLevel2() == ((CavString)obj).getHashcodeLevel2()) )
            return true;
        else
            return false;
    }

    @Override
    public CavString clone() {
        CavString clone = null;
        try {
            // Object.clone copies field by field; the fields are primitives, a String and an enum,
            // so the copy shares no mutable state.
            clone = (CavString) super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return clone;
    }
}
