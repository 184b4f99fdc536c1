package com.iflytek.uvoice.user;

/**
 * “我的”页的一个菜单项
 */
public class TabItem {
	/** 1 作品，2 充值，3 消费记录，4 设置，5 推荐好友，6 推荐码 */
	public int type;
	public int iconResId;
	public String name;
	/** 新的一组的第一项，上方留空 */
	public boolean groupStart;
	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean showDot;

	public TabItem(int type, int iconResId, String name, boolean groupStart) {
		this.type = type;
		this.iconResId = iconResId;
		this.name = name;
		this.groupStart = groupStart;
	}
}
