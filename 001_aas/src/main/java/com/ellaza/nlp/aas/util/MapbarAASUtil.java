/*
 * Static helpers that map selected character ranges to compact integer keys and back, and that
 * open a named resource or file.
 */
package com.ellaza.nlp.aas.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapbarAASUtil
{
  // maps the supported character ranges onto one contiguous code space
  public static int coding(char c)
  {
    if(0<=c && c<=255)
    {
      return c;
    }
    if(8192<=c && c<=8303)
    {
    	return (c-8192)+256;
    }
    if(8528<=c && c<=8591)
    {
    	return (c-8528)+256+112;
    }
    if(12288<=c && c<=12351)
    {
    	return (c-12288)+256+112+64;
    }
    // Each range starts where the previous one ends: 112 keys for 8192–8303, 64 each for the next
    // two ranges, then 20902 CJK code points. So 19968 maps to 496 and 65519 to 21637, and
    // characters outside every range give -1.
    if(19968<=c && c<=40869)
    {
    	return (c-19968)+256+112+64+64;
    }
    if(65280<=c && c<=65519)
    {
    	return (c-65280)+256+112+64+64+20902;
    }
    return -1;
    
  }
  
  /**
   * Inverse of coding over keys 0 to 21637; any other key gives -1.
   */
  public static int decoding(int key)
  {
    if(0<=key && key<=255)
    {
      return key;
    }
    else if(256<=key && key<=367)
    {
      return (key-256)+8192;
    }
    else if(368<=key && key<=431)
    {
      return (key-256-112)+8528;
    }
    else if(432<=key && key<=495)
    {
      return (key-256-112-64)+12288;
    }
    else if(496<=key && key<=21397)
    {
      return (key-256-112-64-64)+19968;
    }
    else if(21398<=key && key<=21637)
    {
      return (key-256-112-64-64-20902)+65280;
    }
    return -1;
  }
  
  public static InputStream getInputStream(String name) throws IOException
  {
	  // The thread context class loader is tried first. Only when it finds no resource is the name
	  // opened as a file path, where a missing file throws FileNotFoundException.
	  ClassLoader cl = Thread.currentThread().getContextClassLoader();
	  InputStream in = cl.getResourceAsStream(name);
	  if(in!=null)
	  {
		  return in;
	  }
	  else
	  {
		  return new FileInputStream(name);
	  }
  }
}
