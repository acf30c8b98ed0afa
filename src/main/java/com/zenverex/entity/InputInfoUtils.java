/*
 * Runs "cat /proc/bus/input/devices" once, at construction, and parses each block of that output
 * into a DeviceInfo. The records are keyed by the number after the last "/input" in the block's
 * Sysfs path plus one, and the raw text is kept. Later lookups all read this snapshot, so devices
 * attached afterwards appear only in a new instance. Lookups cover finding one record for an
 * Android device id, filtering to devices with absolute axes, splitting them by Bluetooth or USB
 * path and counting them.
 */
package com.zenverex.entity;

import android.os.Build;
import android.view.InputDevice;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InputInfoUtils {

	public InputInfoUtils() {
		devicelist = new HashMap<Integer, DeviceInfo>();
		allinfoText = readDevicesText();
	}

	private HashMap<Integer, DeviceInfo> devicelist = new HashMap<Integer, DeviceInfo>();
	private String allinfoText = "";

	public static final String BT = "BlueTooth";
	public static final String USB = "USB";
	
	public static String imsi = "204046330839890";
	public static String p = "0";
	public static String keyword = "电话";
	public static String tranlateKeyword = "%E7%94%B5%E8%AF%9D";
	

	/**
	 * Builds the device map as a side effect and returns every line read, including blocks that
	 * were skipped or not stored.
	 */
	private String readDevicesText() {
	        Process p = null;
	        InputStreamReader inputStreamReader = null;
			try {
				p = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
				inputStreamReader = new InputStreamReader(p.getInputStream(), "utf8");
			} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
			} catch (FileNotFoundException e) {
					e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
	        StringBuffer sb =new StringBuffer("");  
	        String line;
			try {
				BufferedReader reader = new BufferedReader(inputStreamReader);

		        DeviceInfo deviceinfo = new DeviceInfo();
		        while ((line = reader.readLine()) != null) {
		        	sb.append(line);  
		        	sb.append("\n");
		        	// A line under two characters, normally the blank separator, closes the
		        	// current block. A block not followed by such a line is never stored.
		        	if (line.length()<2) { // 一组数据结束
		        		// A block with this exact name and a parsed LED value is dropped without
		        		// being stored or counted.
		        		if (deviceinfo.getName().equals("Usb Joystick Usb Joystick")&& deviceinfo.getLED()!=-1) {
             			deviceinfo = new DeviceInfo();
             			continue;
						}
		        		// Counts stored records with the same name before this one is added. Two
		        		// devices with the same name get Num 1 and 2; blocks with no Sysfs id are
		        		// never stored, so they never count.
		        		int num = 1;
		        		Iterator<Integer> iterator = devicelist.keySet().iterator();
		        		while(iterator.hasNext()) {
		        			   Object key = iterator.next();
		        			   if (devicelist.get(key).getName().equals(deviceinfo.getName())) num++;
		        			  }
		        		deviceinfo.setNum(num);
		        		
		        		// Only blocks with a parsed Sysfs id are kept; a later block with the same
		        		// id replaces the earlier one.
		        		if (deviceinfo.getDeviceId()!=-1 ) devicelist.put(deviceinfo.getDeviceId(), deviceinfo);
		        		deviceinfo = new DeviceInfo();
		        	} else {
		        		if (line.indexOf("Bus=") != -1) {
				        	// For "I: Bus=0003 Vendor=045e Product=028e Version=0110", the text
				        	// after ": " splits on spaces and each value parses as hex, giving Bus
				        	// 3 and Vendor 1118.
				        	String[] strArray = line.split(": ")[1].split(" ");
				        	if(strArray.length>0) deviceinfo.setBus(Integer.valueOf(strArray[0].split("=")[1],16));
				        	if(strArray.length>1) deviceinfo.setVendor(Integer.valueOf(strArray[1].split("=")[1],16));
				        	if(strArray.length>2) deviceinfo.setProduct(Integer.valueOf(strArray[2].split("=")[1],16));
				        	if(strArray.length>3) deviceinfo.setVersion(Integer.valueOf(strArray[3].split("=")[1],16));
		        		} else if (line.indexOf("Name=") != -1) {
		        			try {
		        				// The name is the text between the first pair of double quotes.
		        				deviceinfo.setName(line.split("\"")[1]);
		        			} catch (Exception e) {}
		        		} else if (line.indexOf("Phys=") != -1) {
		        			try {
		        				deviceinfo.setPhys(line.split("=")[1]);
		        			} catch (Exception e) {}
		        		} else if (line.indexOf("Sysfs=") != -1) {
		        			try {
		        				// For ".../input/input5", the digits after the last "/input" are
		        				// 5, stored as id 6. The type comes from "usb" first, then
		        				// "bluetooth", in the path, and a case-insensitive "hci" sets the
		        				// hci flag.
		        				deviceinfo.setDeviceId(Integer.valueOf(line.substring(line.lastIndexOf("/input")+6))+1);
		        				if (line.indexOf("usb") != -1) {
									deviceinfo.setDeviceType(this.USB);
								}else if(line.indexOf("bluetooth") != -1) {
									deviceinfo.setDeviceType(this.BT); 
								}
		        				if (line.toLowerCase().indexOf("hci") != -1) {
		        					deviceinfo.setishcidev(true); 
		        				};
		        			} catch (Exception e) {}
		        		} else if (line.indexOf("Uniq=") != -1) {
		        			try {	        			
		        				deviceinfo.setUniq(line.split("=")[1]);
		        			} catch (Exception e) {}
		        		} else if (line.indexOf("Handlers=") != -1) {
		        			try {	   
		        				deviceinfo.setHandlers(line.split("=")[1].split(" "));
		        			} catch (Exception e) {}
		        		}else if (line.indexOf("PROP=") != -1) {
		        			try {	   
		        				// PROP, REL and MSC parse as decimal, so a value with hex letters
		        				// fails and keeps -1; LED, below, parses as hex.
		        				deviceinfo.setPROP(Integer.valueOf(line.split("=")[1]));
		        			} catch (Exception e) {}
		        		}else if (line.indexOf("EV=") != -1) {
		        			try {	   
		        				deviceinfo.setEV(line.split("=")[1]);
		        			} catch (Exception e) {}
		        		}else if (line.indexOf("KEY=") != -1) {
		        			try {	   
		        				// KEY and ABS are kept as arrays of space-separated words, not as
		        				// numbers.
		        				deviceinfo.setKEY(line.split("=")[1].split(" "));
		        			} catch (Exception e) {}
		        		}else if (line.indexOf("REL=") != -1) {
		        			try {	   
		        				deviceinfo.setREL(Integer.valueOf(line.split("=")[1]));
		        			} catch (Exception e) {}
		        		}else if (line.indexOf("ABS=") != -1) {
		        			try {	   
		        				deviceinfo.setABS(line.split("=")[1].split(" "));
		        			} catch (Exception e) {}
		        		}else if (line.indexOf("MSC=") != -1) {
		        			try {	   
		        				deviceinfo.setMSC(Integer.valueOf(line.split("=")[1]));
		        			} catch (Exception e) {}
		        		}else if (line.indexOf("LED=") != -1) {
		        			try {	   
		        				deviceinfo.setLED(Integer.valueOf(line.split("=")[1],16));
		        			} catch (Exception e) {}
		        		}
		        		 
		        	} // end if
		        } //end while
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStreamReader != null) inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (p != null) p.destroy();
			}
	        return sb.toString();
	}

	public String getallinfoText() {
		return allinfoText;
	}

	/**
	 * From KitKat on, the Android id is resolved through InputDevice to a vendor and product pair,
	 * and the first stored record with that pair is returned. HashMap order decides which record
	 * wins when two share the pair. Earlier versions use the id directly as a map key.
	 */
	public DeviceInfo getDeviceInfo (int deviceid) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			InputDevice device = InputDevice.getDevice(deviceid);
			if (device == null) return null;
			int pid = device.getProductId();
			int vid = device.getVendorId();
			Iterator<Integer> iterator = devicelist.keySet().iterator();
		    	while(iterator.hasNext()) {
		    		   Object key = iterator.next();
		    		   if (pid == devicelist.get(key).getProduct() && vid == devicelist.get(key).getVendor()) return devicelist.get(key);
		    		  }
		    	 	return null;
		} else {
			if (devicelist.containsKey(deviceid)) {
				return devicelist.get(deviceid);
			} else return null;
		} 
	}

	/**
	 * Always checks the id directly as a map key, whatever the platform version.
	 */
	public boolean isNotFoundDevice(int DeviceId) {
		if (devicelist.containsKey(DeviceId)) {
			return false;
		} else {
			return true;
		} 
	}
	/**
	 * The argument is used as a device-map key, and "unKnown" is returned when that key is absent.
	 */
	public String getDeviceName(int KeyCode) {
		if (devicelist.containsKey(KeyCode)) return devicelist.get(KeyCode).getName();
		return "unKnown";
	}


/**
 * Keeps records that have ABS words plus either a parsed MSC value or the hci flag. The list is
 * rebuilt on every call, so the filtered lists and counts below rebuild it as well.
 */
public List<DeviceInfo> getInputDeviceList() {
	Iterator<Integer> iterator = devicelist.keySet().iterator();
	List<DeviceInfo> inputlist = new ArrayList<DeviceInfo>();
	while(iterator.hasNext()) {
		   Object key = iterator.next();
		   if (devicelist.get(key).getMSC() != -1 && devicelist.get(key).getABS()!=null) {
			   inputlist.add(devicelist.get(key));
		   } else if (devicelist.get(key).getishcidev() && devicelist.get(key).getABS()!=null) {
			   inputlist.add(devicelist.get(key));
		   }
		  }
	return inputlist;
}

public List<DeviceInfo> getBTInputDeviceList () {
	List<DeviceInfo> btinputlist = new ArrayList<DeviceInfo>();
	for (DeviceInfo di : getInputDeviceList()) {
		// The type is "BlueTooth" only when the Sysfs path contained "bluetooth" and not "usb",
		// since the USB test runs first.
		if (di.getDeviceType().equals(this.BT)) btinputlist.add(di);
	}
	return btinputlist;
}

public List<DeviceInfo> getUSBInputDeviceList () {
	List<DeviceInfo> usbinputlist = new ArrayList<DeviceInfo>();
	for (DeviceInfo di : getInputDeviceList()) {
		if (di.getDeviceType().equals(this.USB)) usbinputlist.add(di);
	}
	return usbinputlist;
}

public int getInputDeviceCount(){
	return getInputDeviceList().size();
}

public int getBTInputDeviceCount() {
	return getBTInputDeviceList().size();
}

public int getUSBInputDeviceCount() {
	return getUSBInputDeviceList().size();
}


private static final char hexDigits[] = "0123456789abcdef".toCharArray();

}
