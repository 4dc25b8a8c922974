/*
 * Holds one entry from the vecConf vectors array. Defaults apply whenever the matching JSON key is
 * absent: defaultValue "unknown", useAs "subject", and the from and to texts below. vectorPattern,
 * metadata and key stay null when absent.
 */
package com.dorrerio.monitoring.statsd.monitor;

class VectorConfiguration 
{
	private String metadata;
	private String key;
	private String defaultValue = "unknown";
	private String vectorPattern;
	private String useAs = "subject";
	/**
	 * Stays -1 until setSyntaxIndex is called; StatsdConfigParser does not set it.
	 */
	private int	 syntaxIndex  = -1;
	private String from = "//_";
        private String to = "//.";

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
        

    public int getSyntaxIndex() {
		return syntaxIndex;
	}

	public void setSyntaxIndex(int syntaxIndex) {
		this.syntaxIndex = syntaxIndex;
	}

	public String getUseAs() {
		return useAs;
	}

	public void setUseAs(String useAs) {
		this.useAs = useAs;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
	
	public String getVectorKey() {
		return key;
	}

	public void setVectorKey(String key) {
		this.key = key;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getVectorPattern() {
		return vectorPattern;
	}
	
	public void setVectorPattern(String vectorPattern) {
		this.vectorPattern = vectorPattern;
	}

	@Override
	public String toString() {
		// Leaves out vectorPattern, syntaxIndex, from and to. It also prints useAs with no
		// separator after the default value.
		return "VectorConfiguration [metadata=" + metadata + ", key=" + key + ", defaultValue="
				+ defaultValue + "useAs =" + useAs + "]";
	}
	
	
}
