/*
 * Parses a rate query response into a count and a list of ChargeRate entries.
 */
package com.midario.zztong.hp.model;

import script.lua.core.vm.DataNode;
import com.midario.framework.ResponseParser;

import java.io.Serializable;
import java.util.ArrayList;

public class RateResult
  implements Serializable
{
  private Double total = Double.valueOf(0.0D);
  private ArrayList<ChargeRate> rates = new ArrayList();
  private boolean empty = true;
  private int errorCode = -1;

  public static RateResult parse(byte[] bytes, boolean encrypted) {
    RateResult result = new RateResult();
    DataNode map = ResponseParser.parseLuaTableMode(bytes, encrypted);
    // The "items" value is read as a Double; zero or less returns the result with empty still true
    // and the rates list still empty.
    result.total = ((Double)map.getValue("items"));
    if (result.total.doubleValue() <= 0.0D)
      return result;
    result.empty = false;
    // Only a positive count reads "list"; maps that ChargeRate.fromMap rejects are dropped, so
    // rates can be shorter than total.
    result.rates = ChargeRate.fromMapList(ResponseParser.toVector((DataNode)map.getValue("list")));
    return result;
  }

  public ArrayList<ChargeRate> getRates() {
    return this.rates;
  }

  public boolean isEmpty()
  {
    return this.empty;
  }
}
