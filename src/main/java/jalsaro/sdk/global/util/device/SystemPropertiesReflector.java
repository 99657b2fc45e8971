/*
 * Resolves methods of the hidden android.os.SystemProperties class by reflection once, when the
 * class is initialized, and exposes string lookup through get. A failure while loading is printed
 * and leaves the remaining handles null. get then returns null, because the exception from
 * invoking a null handle is swallowed.
 */
package jalsaro.sdk.global.util.device;

import java.lang.reflect.Method;

public class SystemPropertiesReflector
{
  private static Method getMethod;
  private static Method getWithDefaultMethod;
  private static Method setMethod;
  private static Method getIntMethod;
  private static Method getLongMethod;
  private static Method getBooleanMethod;

  /**
   * Runs once, at class initialization.
   */
  static
  {
    try
    {
      loadMethods();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String get(String key)
  {
    String result = null;
    try {
      // The receiver is null because the target method is static. Any failure returns null.
      result = (String)getMethod.invoke(null, new Object[] { key });
    }
    catch (Exception ignored)
    {
    }
    return result;
  }

  /**
   * Lookups run in order, and the first missing class or method stops the rest, leaving the later
   * fields null.
   */
  private static void loadMethods()
    throws ClassNotFoundException, NoSuchMethodException
  {
    Class systemPropertyClass = Class.forName("android.os.SystemProperties");
    getMethod = systemPropertyClass.getDeclaredMethod("get", new Class[] { String.class });
    getMethod.setAccessible(true);
    getWithDefaultMethod = systemPropertyClass.getDeclaredMethod("get", new Class[] { String.class, String.class });
    getWithDefaultMethod.setAccessible(true);
    getIntMethod = systemPropertyClass.getDeclaredMethod("getInt", new Class[] { String.class, Integer.TYPE });
    getIntMethod.setAccessible(true);
    getLongMethod = systemPropertyClass.getDeclaredMethod("getLong", new Class[] { String.class, Long.TYPE });
    getLongMethod.setAccessible(true);
    getBooleanMethod = systemPropertyClass.getDeclaredMethod("getBoolean", new Class[] { String.class, Boolean.TYPE });
    getBooleanMethod.setAccessible(true);
    setMethod = systemPropertyClass.getDeclaredMethod("set", new Class[] { String.class, String.class });
    setMethod.setAccessible(true);
  }
}
