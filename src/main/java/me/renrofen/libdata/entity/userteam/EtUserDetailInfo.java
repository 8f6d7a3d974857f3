/*
 * Carries location and gender as four nullable Strings; it is Serializable, and its toString goes
 * through DataConvert.entityToString like the other entities.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.convert.DataConvert;

/**
 * Profile details from the sign-in provider, sent with the login; it has no local table.
 */
@TableName(name = "userDetailInfo")
public class EtUserDetailInfo implements Serializable {
    /**
     * Every field starts null and stays so unless its setter is called, so a reader must allow
     * null for each one.
     */
    private String country = null;
    private String province = null;
    private String city = null;
    private String gender = null;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getGender() {
        return gender;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        return DataConvert.entityToString(this, false);
    }
}
