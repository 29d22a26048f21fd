/*
 * Serializable user record whose accessors normalise values. Each string setter except the one for
 * lastlogintime turns null into "", and the matching getter also returns "" for a null field. The
 * gender, loginnum, qq, recommend_num, backstatus and total_reward accessors clamp values that are
 * not above zero to 0, while id and lastlogintime pass through untouched. getJifen and getFanli
 * derive totals from the stored strings through StringUtils parsing and ArithUtils arithmetic.
 * They read through the normalising getters, so they never pass null to the parsers.
 */
package com.data.model;

import com.galdanex.utils.ArithUtils;
import com.galdanex.utils.StringUtils;

import java.io.Serializable;

public class HuigouV1UserInfoModel implements Serializable {

    /**
     * Unlike the other counters, id is not clamped, so a negative value is kept and returned.
     */
    private int id;
    private String username;
    private String avatar;
    private int gender;
    private String money;
    private String jifenbao;
    private String wid;
    private String wx_name;
    private String rr_id;
    private String openid;
    private long loginnum;
    private String lastlogintime;
    private long qq;
    private double total_reward;
    private int recommend_num;
    private String lasttixian;
    private String email;
    private String amoney;
    private String amoney2;
    private String alipay;
    private String mobile;
    private String tbusername;
    private String regtime;
    private String dengji;
    private int backstatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        // The getter repeats the setter's null check because a field that was never set is null,
        // and Java deserialization restores fields without calling setters.
        return username != null ? username : "";
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getAvatar() {
        return avatar != null ? avatar : "";
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar == null ? "" : avatar;
    }

    public int getGender() {
        // Clamped on both write and read: for example, -3 becomes 0 while 2 stays 2.
        return gender > 0 ? gender : 0;
    }

    public void setGender(int gender) {
        this.gender = gender <= 0 ? 0 : gender;
    }

    public String getMoney() {
        return money != null ? money : "";
    }

    public void setMoney(String money) {
        this.money = money == null ? "" : money;
    }

    public String getJifenbao() {
        return jifenbao != null ? jifenbao : "";
    }

    public void setJifenbao(String jifenbao) {
        this.jifenbao = jifenbao == null ? "" : jifenbao;
    }

    public String getWid() {
        return wid != null ? wid : "";
    }

    public void setWid(String wid) {
        this.wid = wid == null ? "" : wid;
    }

    public String getWx_name() {
        return wx_name != null ? wx_name : "";
    }

    public void setWx_name(String wx_name) {
        this.wx_name = wx_name == null ? "" : wx_name;
    }

    public String getRr_id() {
        return rr_id != null ? rr_id : "";
    }

    public void setRr_id(String rr_id) {
        this.rr_id = rr_id == null ? "" : rr_id;
    }

    public String getOpenid() {
        return openid != null ? openid : "";
    }

    public void setOpenid(String openid) {
        this.openid = openid == null ? "" : openid;
    }

    public long getLoginnum() {
        return loginnum > 0 ? loginnum : 0;
    }

    public void setLoginnum(long loginnum) {
        this.loginnum = loginnum <= 0 ? 0 : loginnum;
    }

    public String getLastlogintime() {
        // This string has no fallback, so unlike the other strings it returns null when unset.
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public long getQq() {
        return qq > 0 ? qq : 0;
    }

    public void setQq(long qq) {
        this.qq = qq <= 0 ? 0 : qq;
    }

    public int getRecommend_num() {
        return recommend_num > 0 ? recommend_num : 0;
    }

    public void setRecommend_num(int recommend_num) {
        this.recommend_num = recommend_num <= 0 ? 0 : recommend_num;
    }

    /**
     * The check is "> 0" rather than "<= 0", so a NaN also fails it and becomes 0.0; -1.5 becomes
     * 0.0 in the same way.
     */
    public double getTotal_reward() {
        return total_reward > 0 ? total_reward : 0.0;
    }

    public void setTotal_reward(double total_reward) {
        this.total_reward = total_reward > 0 ? total_reward : 0.0;
    }

    public String getLasttixian() {
        return lasttixian != null ? lasttixian : "";
    }

    public void setLasttixian(String lasttixian) {
        this.lasttixian = lasttixian == null ? "" : lasttixian;
    }

    public String getEmail() {
        return email != null ? email : "";
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getAmoney() {
        return amoney != null ? amoney : "";
    }

    public void setAmoney(String amoney) {
        this.amoney = amoney == null ? "" : amoney;
    }

    public String getAmoney2() {
        return amoney2 != null ? amoney2 : "";
    }

    public void setAmoney2(String amoney2) {
        this.amoney2 = amoney2 == null ? "" : amoney2;
    }

    public String getAlipay() {
        return alipay != null ? alipay : "";
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay == null ? "" : alipay;
    }

    public String getMobile() {
        return mobile != null ? mobile : "";
    }

    public void setMobile(String mobile) {
        this.mobile = mobile == null ? "" : mobile;
    }

    public String getTbusername() {
        return tbusername != null ? tbusername : "";
    }

    public void setTbusername(String tbusername) {
        this.tbusername = tbusername == null ? "" : tbusername;
    }

    public String getRegtime() {
        return regtime != null ? regtime : "";
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime == null ? "" : regtime;
    }

    public String getDengji() {
        return dengji != null ? dengji : "";
    }

    public void setDengji(String dengji) {
        this.dengji = dengji == null ? "" : dengji;
    }

    public int getBackstatus() {
        return backstatus > 0 ? backstatus : 0;
    }

    public void setBackstatus(int backstatus) {
        this.backstatus = backstatus <= 0 ? 0 : backstatus;
    }

    /**
     * Parses jifenbao, amoney and amoney2, scales each by 100 through ArithUtils.mul, sums them
     * and truncates toward zero with the int cast. For example, with parsed values 1.5, 0.25 and 2
     * and products 150, 25 and 200, the sum is 375; a sum of 375.9 would also give 375. A double
     * larger than Integer.MAX_VALUE casts to Integer.MAX_VALUE.
     */
    public int getJifen() {
        return (int) (ArithUtils.mul(StringUtils.toDouble(getJifenbao()), 100.0) + ArithUtils.mul(StringUtils.toDouble(getAmoney()), 100.0) + ArithUtils.mul(StringUtils.toDouble(getAmoney2()), 100.0));
    }

    /**
     * Divides getJifen back by 100, adds money parsed as a double and dengji parsed as an int,
     * then rounds to 2 places through ArithUtils.round. For example, a jifen of 375 with money 1.2
     * and dengji 0 gives 3.75 + 1.2 = 4.95. Sub-cent fractions of the three scaled fields are
     * already lost to getJifen's truncation before money is added.
     */
    public double getFanli() {
        return ArithUtils.round(getJifen() / 100D + StringUtils.toDouble(getMoney()) + StringUtils.toInt(getDengji()), 2);
    }
}
