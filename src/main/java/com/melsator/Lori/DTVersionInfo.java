/*
 * One manifest entry: relative file path, version text and a checksum text that is parsed as the
 * expected byte size, so a non-numeric value throws NumberFormatException.
 */
package com.melsator.Lori;

public class DTVersionInfo {
	public String file;
	public String version;
	public String checksum;
	public long size;
	public DTVersionInfo(String file, String version, String checksum) {
		super();
		this.file = file;
		this.version = version;
		this.checksum = checksum;
		this.size = Long.parseLong(checksum);
	}
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	@Override
	public String toString() {
		return "DTVersionInfo [file=" + file + ", version=" + version
				+ ", checksum=" + checksum + ", size=" + size + "]";
	}
	
}
