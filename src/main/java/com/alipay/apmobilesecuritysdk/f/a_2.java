/*
 * Reads and writes string values stored per name and key, either in Android shared preferences or
 * in a JSON object whose text comes from e_2.e(name). Every method gives up, returning null or
 * writing nothing, when a name or key makes x1.b_2.g return true, when a needed context is null,
 * or when anything throws. Values pass through g6.b_2 calls that take g6.b_2.a() as their first
 * argument.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import y1.e_2;

public class a_2
{

  public static String a(Context context, String name, String key)
  {
    if ((context == null) || (x1.b_2.g(name)) || (x1.b_2.g(key)))
      return null;
    try
    {
      // Mode 0 is MODE_PRIVATE; a missing key yields the empty default, which the next check turns
      // into null.
      String stored = context.getSharedPreferences(name, 0).getString(key, "");
      if (x1.b_2.g(stored))
        return null;
      return g6.b_2.d(g6.b_2.a(), stored);
    }
    catch (Throwable e)
    {
    }
    return null;
  }

  public static synchronized String a(String name, String key)
  {
    if ((x1.b_2.g(name)) || (x1.b_2.g(key)))
      return null;
    try
    {
      String stored = e_2.e(name);
      if (x1.b_2.g(stored))
        return null;
      // JSONObject.getString throws when the key is absent, and the catch below then returns null.
      String value = new JSONObject(stored).getString(key);
      if (x1.b_2.g(value))
        return null;
      return g6.b_2.d(g6.b_2.a(), value);
    }
    catch (Throwable e)
    {
    }
    return null;
  }

  public static void a(Context context, String name, String key, String value)
  {
    if ((x1.b_2.g(name)) || (x1.b_2.g(key)) || (context == null))
      return;
    try
    {
      String encrypted = g6.b_2.b(g6.b_2.a(), value);
      HashMap<String, String> values = new HashMap<String, String>();
      values.put(key, encrypted);
      // The single-entry map is handed to i6.c_2.a together with the same name.
      i6.c_2.a(context, name, values);
    }
    catch (Throwable e)
    {
    }
  }

  // Builds the encrypted JSON but does not store it; the copies in the system
  // property and in the external ".SystemConfig" file are removed.
  public static synchronized void a(String name, String key, String value)
  {
    if ((x1.b_2.g(name)) || (x1.b_2.g(key)))
      return;
    try
    {
      String stored = e_2.e(name);
      JSONObject json = new JSONObject();
      if (x1.b_2.i(stored))
      {
        try
        {
          json = new JSONObject(stored);
        }
        catch (Exception e)
        {
          // Stored text that is not valid JSON is replaced by an empty object, so the key is still
          // put.
          json = new JSONObject();
        }
      }
      json.put(key, g6.b_2.b(g6.b_2.a(), value));
      json.toString();
      try
      {
        System.clearProperty(name);
      }
      catch (Throwable e)
      {
      }
      if (x1.b_2.f())
      {
        String path = ".SystemConfig" + File.separator + name;
        try
        {
          if (x1.b_2.f())
          {
            File file = new File(Environment.getExternalStorageDirectory(), path);
            if ((file.exists()) && (file.isFile()))
              file.delete();
          }
        }
        catch (Exception e)
        {
        }
      }
    }
    catch (Throwable e)
    {
    }
  }
}
