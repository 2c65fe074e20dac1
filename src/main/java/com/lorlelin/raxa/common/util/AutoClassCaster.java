package com.lorlelin.raxa.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;

public class AutoClassCaster
{
  // Casts the value of pObject, given with its data type, to its String form

  public static final String toString(Object pObject, Class pClass)
  {
    //If the specified datatype is a String then we return the object as is

    if (pClass == String.class)
      return (String) pObject;

    //If the specified datatype is basic data types or big decimal then we use the object toString method

    else if (pClass == Integer.class || pClass == Long.class || pClass == Float.class || pClass == Double.class || pClass == Boolean.class || pClass == BigDecimal.class || pClass == Short.class)
      return pObject.toString();

    //If the specified datatype is a date/time type we use the getTime method on the underlying values as a long type

    else if (pClass == Date.class)
      return Long.toString(((Date) pObject).getTime());
    else if (pClass == Timestamp.class)
      return Long.toString(((Timestamp) pObject).getTime());
    else if (pClass == Time.class)
      return Long.toString(((Time) pObject).getTime());

    else
      throw new ClassCastException("Unknown datatype " + pClass.getName());

  }

  // Casts the String value of pObject to the corresponding value of the specified datatype

  public static final Object toObject(String pObject, Class pRequiredType, Format fmt) throws ParseException
  {

    if (pRequiredType == String.class)
      return pObject;

    else if (pRequiredType == Integer.class)
      return Integer.parseInt(pObject);

    else if (pRequiredType == Long.class)
      return Long.parseLong(pObject);
    else if (pRequiredType == BigDecimal.class)
      return new BigDecimal(pObject);
    else if (pRequiredType == Short.class)
      return Short.valueOf(pObject);

    else if (pRequiredType == Float.class)
      return Float.parseFloat(pObject);
    else if (pRequiredType == Double.class)
      return Double.parseDouble(pObject);
    else if (pRequiredType == Boolean.class)
      return Boolean.parseBoolean(pObject);

    else if (pRequiredType == Date.class)
    {
      if (fmt != null)
        return fmt.parseObject(pObject);

      Date d = new Date();
      d.setTime(Long.parseLong(pObject));

      return d;

    }
    else if (pRequiredType == Timestamp.class)
    {
      if (fmt != null)
        return new Timestamp(((Date)fmt.parseObject(pObject)).getTime());

      return new Timestamp(Long.parseLong(pObject));

    }
    else if (pRequiredType == Time.class)
    {
      if (fmt != null)
        return new Time(((Date)fmt.parseObject(pObject)).getTime());

      return new Time(Long.parseLong(pObject));

    }
    else
      throw new ClassCastException("Unknown datatype " + pRequiredType.getName());

  }
  
  
  public static byte[] serialize(Object pObject) throws IOException
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(1024);

    ObjectOutputStream os = new ObjectOutputStream(byteStream);
    os.writeObject(pObject);

    os.flush();
    byteStream.flush();

    byte[] sendBuf = byteStream.toByteArray();

    os.reset();
    byteStream.reset();

    return sendBuf;
  }
  
  public static Object unserialize(byte[] pBytes) throws IOException, ClassNotFoundException 
  {
    ByteArrayInputStream byteInStream = new ByteArrayInputStream(pBytes);

    ObjectInputStream is = new ObjectInputStream(byteInStream);

    Object o = is.readObject();

    is.close();
    byteInStream.close();

    return o;

  }

  /** Reads the object serialized in pLength bytes of pBytes from pOffset on. */
  public static Object deserialize(byte[] pBytes, int pOffset, int pLength) throws IOException, ClassNotFoundException
  {
    ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(pBytes, pOffset, pLength));
    try {
      return is.readObject();
    } finally {
      is.close();
    }
  }

}
