/*
 * Holds the fields parsed from one block of the kernel input-device listing. The -1, "null" and
 * "unknown" defaults mark fields the parser never filled. The setters are protected, so only code
 * in this package or a subclass fills an instance.
 */
package com.zenverex.entity;

import java.util.Arrays;

public class DeviceInfo {
private int Bus = -1;
private int Vendor = -1;
private int Product = -1;
private int Version = -1;
/**
 * These defaults are the literal text "null", not null references, so getName().equals(...) works
 * on an unfilled record.
 */
private String Name = "null";
private String Phys = "null";
private String DeviceType = "unknown";
private int DeviceId = -1;
private String Uniq = "null";
/**
 * Stays null until setHandlers runs; toString prints it through Arrays.toString, which accepts
 * null.
 */
private String[] Handlers;
private int EventId = -1;
private int PROP = -1;
private String EV = "null";
private String[] KEY;
private int REL = -1;
private String[] ABS = null;
private int MSC = -1;
private int LED = -1;
private boolean ishcidev = false;
/**
 * Defaults to 1; the parser raises it when earlier-stored devices share this name.
 */
private int Num = 1;

public DeviceInfo(){
}

public int getBus() {
	return Bus;
}

protected void setBus(int bus) {
	Bus = bus;
}

public int getVendor() {
	return Vendor;
}

protected void setVendor(int vendor) {
	Vendor = vendor;
}

public int getProduct() {
	return Product;
}

protected void setProduct(int product) {
	Product = product;
}

public int getVersion() {
	return Version;
}

protected void setVersion(int version) {
	Version = version;
}

public String getName() {
	return Name;
}

protected void setName(String name) {
	Name = name;
}

public String getPhys() {
	return Phys;
}

protected void setPhys(String phys) {
	Phys = phys;
}

public String getDeviceType() {
	return DeviceType;
}

protected void setDeviceType(String deviceType) {
	DeviceType = deviceType;
}

public int getDeviceId() {
	return DeviceId;
}

protected void setDeviceId(int deviceId) {
	DeviceId = deviceId;
}

public String getUniq() {
	return Uniq;
}

protected void setUniq(String uniq) {
	Uniq = uniq;
}

public String[] getHandlers() {
	return Handlers;
}

protected void setHandlers(String[] handlers) {
	Handlers = handlers;
	// Setting the handlers also derives EventId, so the two fields always come from the same
	// array.
	setEventId(Handlers);
}

public int getEventId() {
	return EventId;
}

/**
 * Takes the text after the first five characters of each token containing "event": "event3" gives
 * 3, and "kbd" is skipped. When several tokens match, the last one wins. A non-numeric remainder
 * throws NumberFormatException to the caller.
 */
protected void setEventId(String[] handLers) {
	for(String line:handLers) {
		if (line.indexOf("event") != -1) EventId = Integer.valueOf(line.substring(5));
	}
}

public int getPROP() {
	return PROP;
}

protected void setPROP(int pROP) {
	PROP = pROP;
}

public String getEV() {
	return EV;
}

protected void setEV(String eV) {
	EV = eV;
}

public String[] getKEY() {
	return KEY;
}

protected void setKEY(String[] kEY) {
	KEY = kEY;
}

public int getREL() {
	return REL;
}

protected void setREL(int rEL) {
	REL = rEL;
}

public String[] getABS() {
	return ABS;
}

protected void setABS(String[] aBS) {
	ABS = aBS;
}

public int getMSC() {
	return MSC;
}

protected void setMSC(int mSC) {
	MSC = mSC;
}

public int getLED() {
	return LED;
}

protected void setLED(int lED) {
	LED = lED;
}

/**
 * Hex without leading zeros: Vendor 1118 and Product 654 give "Vendor_45e_Product_28e", and the
 * default -1 gives "ffffffff".
 */
public String getDescriptor() {
return "Vendor_"+Integer.toHexString(Vendor).toLowerCase()+"_Product_"+Integer.toHexString(Product).toLowerCase();
}

public void setishcidev(boolean ishci) {
	ishcidev = ishci;
}

public boolean getishcidev() {
	return ishcidev;
}

public int getNum() {
	return Num;
}

protected void setNum(int num) {
	Num = num;
}

@Override
public String toString() {
	return "DeviceInfo [Bus=" + Bus + ", Vendor=" + Vendor + ", Product="
			+ Product + ", Version=" + Version + ", Name=" + Name + ", Phys="
			+ Phys + ", DeviceType=" + DeviceType + ", DeviceId=" + DeviceId
			+ ", Uniq=" + Uniq + ", Handlers=" + Arrays.toString(Handlers)
			+ ", EventId=" + EventId + ", PROP=" + PROP + ", EV=" + EV
			+ ", KEY=" + Arrays.toString(KEY) + ", REL=" + REL + ", ABS="
			+ Arrays.toString(ABS) + ", MSC=" + MSC + ", LED=" + LED
			+ ", ishcidev=" + ishcidev + ", Num=" + Num + "]";
}

}
