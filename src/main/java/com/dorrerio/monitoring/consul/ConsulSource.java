/*
 * Describes where a vector's data comes from. Gson fills it from JSON, and its Source field can
 * nest another ConsulSource to form a chain.
 */
package com.dorrerio.monitoring.consul;

import java.util.Arrays;

public class ConsulSource {

	private String Name = null;
	private String Type = null;
	/**
	 * VecSep keeps its underscore default when the JSON omits it, because Gson only overwrites
	 * keys it finds.
	 */
	private String VecSep = "_";
	private String[] Key = null;
	private ConsulSource Source = null;
	
	public ConsulSource() {
	}

	public String getName() {
		return Name;
	}
	
	public void setName(String name) {
		this.Name = name;
	}
	
	public String getType() {
		return Type;
	}
	
	public void setType(String type) {
		this.Type = type;
	}
	
	public String getVecSep() {
		return VecSep;
	}
	
	public void setVecSep(String vecSep) {
		this.VecSep = vecSep;
	}
	
	/**
	 * The JSON key is Key, the field name, even though the accessors say Keys.
	 */
	public String[] getKeys() {
		return Key;
	}
	
	public void setKeys(String[] keys) {
		this.Key = keys;
	}
	
	public ConsulSource getSource() {
		return Source;
	}
	
	public void setSource(ConsulSource source) {
		this.Source = source;
	}
	
	@Override
	public String toString() {
		return "ConsulSource [name=" + Name + ", type=" + Type + ", vecSep=" + VecSep + ", keys=" + Arrays.toString(Key) + ", source="
				+ Source + "]";
	}
	
}
