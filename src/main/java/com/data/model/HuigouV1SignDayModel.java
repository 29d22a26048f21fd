/*
 * Serializable holder pairing a double jifenbao amount with an int day count, both zero until set
 * and stored without checks.
 */
package com.data.model;

import java.io.Serializable;

public class HuigouV1SignDayModel implements Serializable {
    private double jifenbao;
    private int days;

    public double getJifenbao() {
        return jifenbao;
    }

    public void setJifenbao(double jifenbao) {
        this.jifenbao = jifenbao;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
