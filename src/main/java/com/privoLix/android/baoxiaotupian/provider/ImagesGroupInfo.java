/*
 * Plain holder for one picture row of a set, filled by Images.
 */
package com.privoLix.android.baoxiaotupian.provider;

public class ImagesGroupInfo {
	public int PicId;
	public int SetId;
	public String Name;
	public String PicUrl;
	public String Info;
}
