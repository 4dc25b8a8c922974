package com.dorrerio.monitoring.process_data;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads 32-bit fields at fixed byte offsets from a Solaris psinfo binary file.
 */
public class SunOSDataFetcher
{
  /*
   * PPID offset is 12 bytes for solaris platform
   */
  public final static byte PPIDOFFSET = 12;
  /*
   * Thread offset is 4 bytes for solaris platform
   */
  public final static byte THREADOFFSET = 4;
  /*
   * RSS offset is 56 bytes for solaris platform
   */
  public final static byte RSSOFFSET = 56;

  /*
   * Start Time offset is 88 bytes for solaris platform
   */
  public final static byte STARTTIMEOFFSET = 88;

  /*
   * Cpu Time offset is 104 bytes for solaris platform
   */
  public final static byte CPUTIMEOFFSET = 104;

  /*
   * This function reads the binary file in the provide file path.
   */
  public static byte[] readBinaryFile(String filePath) throws Exception
  {
    InputStream ins = null;
    DataInputStream is = null;
    try
    {
      File file = new File(filePath);
      // A missing file returns null rather than throwing; callers that index the result then hit a
      // NullPointerException.
      if(file.exists())
      {
        ins = new FileInputStream(file);
        is = new DataInputStream(ins);
        // Sized from the length at this moment; if the file shrinks before the read, readFully
        // throws an EOFException, which is rethrown as an IOException.
        byte[] buff = new byte[(int) file.length()];
        is.readFully(buff);
        return buff;
      } else
      {
        return null;
      }
    } catch (FileNotFoundException fne)
    {
      throw fne;
    } catch (IOException e)
    {
      throw e;
    } finally
    {
      try
      {
        if(ins != null)
          ins.close();
        if(is != null)
          is.close();
      } catch (IOException e)
      {
        throw e;
      }
    }
  }

  public static String fetchSpecificByteFromArr(byte offset, byte[] buff)
  {
    // Net effect is a little-endian read: bytes 01 02 03 04 give 0x04030201 = 67305985.
    return little2big(readIntFromByteArray(offset, buff));
  }

  /*
   * This function reads the binary file in the provide file path and offset.
   */
  public static String fetchSpecificBytesFromBinaryFile(byte offset,
      String filePath) throws Exception
  {
    byte[] buff = readBinaryFile(filePath);
    if(buff == null)
      throw new FileNotFoundException(filePath);
    return little2big(readIntFromByteArray(offset, buff));
  }

  /*
   * This function performs endian conversion of the supplied integer
   */
  private static String little2big(int i)
  {
    // Reverses the byte order. The result is a signed int, so values of 2^31 or more come out as
    // negative text.
    return String.valueOf((i & 0xff) << 24 | (i & 0xff00) << 8
        | (i & 0xff0000) >> 8 | (i >> 24) & 0xff);
  }

  /*
   * This function read the integer bytes from the binary file
   */
  private static int readIntFromByteArray(int offset, byte[] buff)
  {
    // Assembles four bytes big-endian: 01 02 03 04 → 0x01020304.
    return ((buff[offset] & 0xff) << 24) + ((buff[offset + 1] & 0xff) << 16)
        + ((buff[offset + 2] & 0xff) << 8) + ((buff[offset + 3] & 0xff) << 0);
  }
}
