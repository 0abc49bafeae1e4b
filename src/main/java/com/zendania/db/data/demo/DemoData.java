/*
 * Hands out canned protocol text through getLocalData, which builds an instance of the class named
 * DemoData plus the UserId suffix by reflection, caches it in a static field and returns one of
 * its public strings.
 */
package com.zendania.db.data.demo;

public class DemoData {

	private static DemoData debugData = null;

	private static String UserId = "9999999999";

	// Loads the demo data set whose class name ends with UserId and returns the entry for cmd.
	public static String getLocalData(String cmd,String userid) {
		String ret = null;
		// A success is cached for all later calls. If all 10 attempts throw, debugData stays null
		// and the next call tries again. The userid argument never picks the class.
		if(debugData == null){
			int i=0;
			while(i < 10){
				try{
					debugData = (DemoData)Class.forName("com.zendania.db.data.demo.DemoData" + UserId).newInstance();
					break;
				}
				catch(Exception ce){}
				i=i+1;
				
			}
		}
		if(debugData == null) return ret;
		// Only ROU and JOBEML are answered; any other cmd, or a null one, returns null.
		try{
			if(cmd.equals("ROU")){
				ret = debugData.ROU;
			}
			else if(cmd.equals("JOBEML")){
				ret = debugData.bats[0];
			}
		}
		catch(Exception e){}
				
		return ret;
	}

	public String UCF = "";
	public String CCF = "";
	public String CCF_REFRESH = "";
	public String ITL_5690 = "";
	public String ITL_5151 = "";
	public String ITL_G222 = "";
	public String ITL_126658 = "";
	public String ITL_107867 = "";
	public String ITL_47153 = "";
	public String ITL_98225 = "";
	public String ITL_108503 = "";
	public String ITL_126574 = "";
	public String ITL_126578 = "";
	public String ITL_126575 = "";	
	public String ROU = "";
	public String[] jobs = new String[5];
	public String[] jlts = new String[5];
	public String[] chjs = new String[5];
	public String[] txts = new String[5];
	public String[] bats = new String[30];
	public String ACK = "";
	public String NAK = "";
	public String RLT = "";
	public String DCL = "";
	public String GPC = "";
	public String EXL = "";

}
