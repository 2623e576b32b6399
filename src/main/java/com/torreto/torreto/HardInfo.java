/*
 * Static screen width, height and status-bar height, all zero until assigned.
 */
package com.torreto.torreto;

/**
 * 设备硬件信息
 */
public class HardInfo {
	public static int disWidth = 0;
	public static int disHeight = 0;
	public static int disStatusBarHeight = 0;
}
