/*
 * Plain record of a parent index, offset, flag and frequency; the no-argument constructor sets
 * frequency to -1 rather than the field default of 0.
 */
package com.ellaza.nlp.aas.unit;

public class AddressUnit
{
  public int parent=-1;
  public short offset=-1;
  public short flag=-1;
  public short frequency=0;

  public AddressUnit()
  {
    flag = -1;
    parent = -1;
    offset = -1;
    frequency = -1;
  }
  public AddressUnit(int parent,short offset,short flag,short frequency)
  {
    this.flag=flag;
    this.parent = parent;
    this.offset = offset;
    this.frequency = frequency;
  }
  
}
