/*
 * Holds one purchase order: who buys, which goods and how many, the amount in cents, a note, two
 * callback URLs and a sign. Both argument constructors set their fields through the setters, so
 * the setter rules apply to them as well. OrderState builds an Order with the no-argument
 * constructor and fills it from a server reply.
 */
package com.mimeren.dpaylib;

public class Order {
	private String uid; 
	private String goodsId;
	private String goodsName;
	private int goodsCount;
	private int originalMoney; // unit: cent
	private String note; // addition info
	private String id; // order identifier
	private String notifyUrl = null;
	private String orderEndUrl = null;
	private String sign;
	/**
	 * Sets only the core fields. notifyUrl and orderEndUrl keep their null initial value here,
	 * unlike after their setters, which store "" for null.
	 */
	Order(String id,
			String uid, 
			String gid, 
			String gname, 
			int gcount, 
			int origin,
			String note) { 
		setUid(uid);
		setGoodsId(gid);
		setGoodsName(gname);
		setGoodsCount(gcount);
		setOriginalMoney(origin);
		setNote(note);
		setId(id);
	}
	/**
	 * Every field keeps its default until a setter is called.
	 */
	public Order() {
		
	}
	public Order(String id,
			String uid, 
			String gid, 
			String gname, 
			int gcount,
			int origin, 
			String note, 
			String notifyUrl,
			String orderEndUrl,
			String sign) {
		this(id,uid,gid,gname,gcount,origin,note);
		setNotifyUrl(notifyUrl);
		setOrderEndUrl(orderEndUrl);
		setSign(sign);
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		// The asserts in these setters only run when assertions are enabled. With assertions off,
		// a null or non-positive value is stored as given.
		assert uid != null;
		this.uid = uid;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		assert goodsId != null;
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		assert goodsName != null;
		this.goodsName = goodsName;
	}	
	public int getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount) {
		assert goodsCount > 0;
		this.goodsCount = goodsCount;
	}
	public int getOriginalMoney() {
		return originalMoney;
	}
	public void setOriginalMoney(int originalMoney) {
		assert originalMoney > 0;
		this.originalMoney = originalMoney;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		// A null note is stored as "", so getNote returns non-null after any call to this setter.
		this.note = note == null ? "" : note;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl == null ? "" : notifyUrl;
	}
	public String getOrderEndUrl() {
		return orderEndUrl;
	}
	public void setOrderEndUrl(String orderEndUrl) {
		this.orderEndUrl = orderEndUrl == null ? "" : orderEndUrl;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

}
