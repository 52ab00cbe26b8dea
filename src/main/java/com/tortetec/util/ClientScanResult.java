package com.tortetec.util;

/**
 * Plain value holder for one scanned client: IP, MAC, device and reachability. Nothing is
 * validated, so any string field may be null.
 */
public class ClientScanResult  {
	/** ip */
	private String IpAddr; // ip
	/** mac */
	private String HWAddr; // mac
	private String Device;
	/** 状态 */
	private boolean isReachable; // 状态

	
	/**
	 * 
	 * @param IpAddr
	 * @param HWAddr
	 * @param Device
	 * @param isReachable
	 */
	public ClientScanResult(String IpAddr, String HWAddr, String Device,
			boolean isReachable) {
		super();
		this.IpAddr = IpAddr;
		this.HWAddr = HWAddr;
		this.Device = Device;
		this.isReachable = isReachable;
	}

	/**
	 * 获取设备
	 * @return
	 */
	public String getDevice() {
		return Device;
	}

	/**
	 * 
	 * 获取mac地址
	 * @return
	 */
	public String getHWAddr() {
		return HWAddr;
	}

	/**
	 * 
	 * 获取ip
	 * @return
	 */
	public String getIpAddr() {
		return IpAddr;
	}

	/**
	 * 获取状态
	 * @return
	 */
	public boolean isReachable() {
		return isReachable;
	}

	/**
	 * 设置设备
	 * @param device
	 */
	public void setDevice(String device) {
		Device = device;
	}

	/**
	 * 设置mac地址
	 * @param hWAddr
	 */
	public void setHWAddr(String hWAddr) {
		HWAddr = hWAddr;
	}

	/**
	 * 设置ip
	 * @param ipAddr
	 */
	public void setIpAddr(String ipAddr) {
		IpAddr = ipAddr;
	}

	/**
	 * 设置状态
	 * @param isReachable
	 */
	public void setReachable(boolean isReachable) {
		this.isReachable = isReachable;
	}

}
