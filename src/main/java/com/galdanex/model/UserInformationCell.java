/*
 * Holds one user's profile fields. Each String field is guarded against null twice: setters store
 * a default instead of null, and getters return that default if the field is still null. Callers
 * therefore always read a non-null string. Most text fields default to an empty string; the avatar
 * defaults to "test".
 */
package com.galdanex.model;

public class UserInformationCell {
	/**
	 * id and gender are primitives, so an unset value reads as 0 rather than null.
	 */
	private int id;
	private String username;
	private String avatar;
	private int gender;
	private String money;
	private String jifenbao;
	private String amoney;
	private String amoney2;
	private String tbusername;
	private String alipay;
	private String regtime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUsername() {
		return username!=null ? username : "";
	}
	public void setUsername(String username) {
		this.username = username==null ? "" : username;
	}
	public String getAvatar() {
		// Unlike the other text fields, a missing avatar reads as "test" rather than empty. A
		// check for an empty avatar therefore never matches here.
		return avatar!=null ? avatar : "test";
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar==null ? "test" : avatar;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getMoney() {
		return money!=null ? money : "";
	}
	public void setMoney(String money) {
		this.money = money==null ? "" : money;
	}
	public String getJifenbao() {
		return jifenbao!=null? jifenbao : "";
	}
	public void setJifenbao(String jifenbao) {
		this.jifenbao = jifenbao==null ? "" : jifenbao;
	}
	public String getAmoney() {
		return amoney!=null? amoney : "";
	}
	public void setAmoney(String amoney) {
		this.amoney = amoney==null ? "" : amoney;
	}
	public String getAmoney2() {
		return amoney2!=null? amoney2 : "";
	}
	public void setAmoney2(String amoney2) {
		this.amoney2 = amoney2==null ? "" : amoney2;
	}
	public String getTBUsername() {
		return tbusername!=null ? tbusername : "";
	}
	public void setTBUsername(String tbusername) {
		this.tbusername = tbusername==null ? "" : tbusername;
	}
	public String getAlipay() {
		return alipay!=null ? alipay : "";
	}
	public void setAlipay(String alipay) {
		this.alipay = alipay==null ? "" : alipay;
	}

	/**
	 * Uses the same null-to-empty guard as the other text fields, written on single lines.
	 */
	public String getRegTime(){return regtime!=null?regtime:"";}
	public void setRegTime(String regTime) {regtime=regTime==null?"":regTime;}
}
