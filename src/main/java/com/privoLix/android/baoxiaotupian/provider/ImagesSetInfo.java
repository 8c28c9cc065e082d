/*
 * Plain holder for one set row, used for both set and history lists.
 */
package com.privoLix.android.baoxiaotupian.provider;

public class ImagesSetInfo {
	public int SetId;
	public int ClassId;
	public String Name;
	public String PageUrl;
	public String Info;
	public int Rights;
	public String SetUrl;
	public int Count;
}
