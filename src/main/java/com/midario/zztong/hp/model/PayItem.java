/*
 * Serializable holder for one payment line: a label, an index, an amount, a total and a remark.
 * Values are set and read through plain accessors, with no checks and no derived values.
 */
package com.midario.zztong.hp.model;

import java.io.Serializable;

public class PayItem
  implements Serializable
{
  private String label;
  private int index;
  private double amount;
  private double total;
  private String remark;

  public String getLabel()
  {
    return this.label;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getIndex() {
    return this.index;
  }

  public void setTotal(double total) {
    this.total = total;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public double getAmount() {
    return this.amount;
  }

  public double getTotal() {
    return this.total;
  }

  public String getRemark()
  {
    return this.remark;
  }
}
