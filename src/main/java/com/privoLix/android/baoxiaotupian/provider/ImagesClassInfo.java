/*
 * Plain holder for one class row, filled by Images.
 */
package com.privoLix.android.baoxiaotupian.provider;

public class ImagesClassInfo {
	public int Id;
	public String Name;
	public String PageUrl;
	public String Info;
	public int Rights;
}
