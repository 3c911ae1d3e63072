/*
 * Holds one charge rate read from a parsed DataNode map: a numeric code, a name, a public-charge
 * flag and a default marker. fromMapList turns a vector of maps into rates and drops any map that
 * fromMap cannot read.
 */
package com.midario.zztong.hp.model;

import script.lua.core.vm.DataNode;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

public class ChargeRate implements Serializable
{
  private int rateCode;
  private String rateName = null;

  /**
   * Stays -1 unless fromMap or a caller sets it.
   */
  private int isPublicCharge = -1;
  private String isDefault = null;

  public int getRateCode() {
    return this.rateCode;
  }

  public void setRateCode(int rateCode) {
    this.rateCode = rateCode;
  }

  public void setIsDefault(String isDefault) {
    this.isDefault = isDefault;
  }

  public String getRateName() {
    return this.rateName;
  }

  public void setIsPublicCharge(int isPublicCharge) {
    this.isPublicCharge = isPublicCharge;
  }

  public void setRateName(String rateName) {
    this.rateName = rateName;
  }

  public int getIsPublicCharge() {
    return this.isPublicCharge;
  }

  /**
   * Only the exact string "1" counts as default; null or any other text gives false.
   */
  public boolean isDefault() {
    return (this.isDefault != null) && ("1".equals(this.isDefault));
  }

  public static ChargeRate fromMap(DataNode map)
  {
    ChargeRate rate = new ChargeRate();
    try {
      // Numeric values arrive as Double; DecimalFormat("0") rounds them to a whole-number string
      // that parseInt reads, for example 12.0 gives "12". Any exception, such as a value that is
      // not a Double, makes the method return null.
      rate.setRateCode(Integer.parseInt(new DecimalFormat("0").format((Double)map.getValue("rateCode"))));
      rate.setRateName((String)map.getValue("rateName"));
      rate.setIsPublicCharge(Integer.parseInt(new DecimalFormat("0").format((Double)map.getValue("isPublicCharge"))));
      if (map.getValue("isDefault") != null)
        rate.setIsDefault((String)map.getValue("isDefault"));
    }
    catch (Exception e) {
      rate = null;
    }
    return rate;
  }

  public static ArrayList<ChargeRate> fromMapList(Vector<DataNode> list) {
    ArrayList<ChargeRate> rateList = new ArrayList();
    for (DataNode map : list) {
      // Maps that fromMap rejects yield null and are skipped, so the result can be shorter than
      // the input.
      ChargeRate rate = fromMap(map);
      if (rate != null)
        rateList.add(rate);
    }
    return rateList;
  }
}
