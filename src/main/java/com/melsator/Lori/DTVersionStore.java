/*
 * Reads and writes the line-based manifest, which holds "start", the app version, the total size,
 * entries as version=file=checksum and a final "end". The constructor fills the public fields and
 * sets parse_ok, updateResVer merges one entry, and writeToFile saves toString, which uses the
 * same format.
 */
package com.melsator.Lori;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class DTVersionStore {
	public ArrayList<DTVersionInfo> resVers = new ArrayList<DTVersionInfo>();
	public long resSize = 0;
	public String appVer = "";
	public boolean parse_ok = false;
	public DTVersionStore(String vf) {
		
		File resfile = new File(vf);
		// Missing, empty or directory paths leave parse_ok false with empty fields.
		if (resfile.exists() && resfile.length() != 0 && resfile.isDirectory() == false) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(vf))))) {
				String firstLine = br.readLine(), previousLine = firstLine;
				appVer = br.readLine();
				resSize = Long.parseLong(br.readLine());
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					previousLine = line;
					line = line.trim();
					// Blank, one-character and '/'-prefixed lines are skipped, but they still
					// count as the last line for the end check.
					if (line.length() <= 1 || line.charAt(0) == '/') {
						continue;
					}
					
					int p1 = line.indexOf('=');
					int p2 = line.lastIndexOf('=');						
					
					// Needs at least two '='. The version is the text before the first one and the
					// checksum the text after the last, so "3=ui/a=b.png=120" yields file
					// "ui/a=b.png" and size 120.
					if (p1 == -1 || p2 == -1 || p1 == p2) {
						continue;
					}
					
					String version = line.substring(0, p1);
					String file = line.substring(p1 + 1, p2);
					String checksum = line.substring(p2 + 1);
					resVers.add(new DTVersionInfo(file, version, checksum));
				}
				
				// Any exception, such as a non-numeric size line, leaves parse_ok false but keeps
				// entries already added.
				parse_ok = firstLine.equals("start") && previousLine.equals("end");					
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Matches by file and overwrites that entry's fields in place, otherwise appends the given
	 * object.
	 */
	public void updateResVer(DTVersionInfo ver) {
		for (DTVersionInfo v : resVers) {
			if (v.file.equals(ver.file)) {
				v.version = ver.version;
				v.checksum = ver.checksum;
				v.size = ver.size;
				return;
			}
		}
		resVers.add(ver);
	}
	
	/**
	 * Errors are only printed; the written text ends with "end" and no newline.
	 */
	public void writeToFile(String vf) {
		try {
			new File(vf).delete();
			(new File(vf)).createNewFile();
			try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vf)))) {
				bw.write(toString());
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	public String toString() {
		String result = "start\n";
		result += appVer + "\n";
		result += resSize + "\n";
		for (DTVersionInfo v : resVers) {
			 result += v.version + "=" + v.file + "=" + v.checksum + "\n";
		}
		result += "end";
		return result;
	}
}
