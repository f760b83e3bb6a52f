package com.st.microxplorer.codegenerator;

/**
 * Stand-in of the host program's code generator: one entry of the list of init function calls
 * (MX_<IP>_Init) that main() makes, with its rank and whether the call is not to be generated.
 */
public class fctDefinition implements Cloneable {

	private int rank;
	private String ipName;
	private String functionName;
	private String ipType = "peripheral";
	public Boolean isNotGenerated;

	public fctDefinition(int rank, String ipName, String functionName, boolean notGenerated) {
		this.rank = rank;
		this.ipName = ipName;
		this.functionName = functionName;
		this.isNotGenerated = notGenerated;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getIpName() {
		return ipName;
	}

	public Boolean getIsNotGenerated() {
		return isNotGenerated;
	}

	public void setIsNotGenerated(Boolean notGenerated) {
		this.isNotGenerated = notGenerated;
	}

	/**
	 * "peripheral" or "middleware"
	 */
	public void setIpType(String ipType) {
		this.ipType = ipType;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
