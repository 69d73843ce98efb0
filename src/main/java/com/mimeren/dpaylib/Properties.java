/*
 * Extends java.util.Properties to load key=value files from Android assets and to read typed
 * values with fallbacks. loadAsset reads one file straight into this object. loadAssets parses
 * each file on its own and merges it in through update, so for a repeated key the last file wins.
 * Read errors are printed and not thrown. Every typed getter returns the given default when the
 * value is empty or cannot be parsed.
 */
package com.mimeren.dpaylib;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;

public class Properties extends java.util.Properties
{

    /**
     * Constants
     */
    private static final long serialVersionUID = -7840530631744082136L;
    /**
     * The value strings getBoolean treats as true, compared ignoring case.
     */
    private static final String[] TRUE_VALUES = {
            "on", "enable", "yes", "1", "true"
    };

    /**
     * Methods
     */

    public void loadAsset(Context context, String fileName)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("context should not be null.");
        }
        if (TextUtils.isEmpty(fileName))
        {
            throw new IllegalArgumentException("fileName sould not be null or empty.");
        }
        AssetManager am = context.getAssets();
        InputStream is = null;
        Reader r = null;
        try
        {
            is = am.open(fileName);
            // Reads through a UTF-8 Reader, because Properties.load(InputStream) would decode the
            // bytes as ISO-8859-1.
            r = new InputStreamReader(is, "utf-8");
            load(r);
        }
        catch (FileNotFoundException e)
        {
            // A missing asset or a read error does not reach the caller. It only shows up later as
            // absent keys.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Both closes run in finally, so the reader and the stream are released even after a
            // failure.
            IOUtilities.closeStream(r);
            IOUtilities.closeStream(is);
        }
    }

    public void loadAssets(Context context, String... fileNames)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("context should not be null.");
        }
        AssetManager am = context.getAssets();
        InputStream is = null;
        Reader r = null;
        // is and r are reused on each pass and closed in that pass's finally, so a failing file
        // does not stop the ones after it.
        for (String fileName : fileNames)
        {
            try
            {
                is = am.open(fileName);
                r = new InputStreamReader(is, "utf-8");
                // Each file gets its own temporary table, so a parse is complete before its keys
                // overwrite existing ones.
                java.util.Properties prop = new java.util.Properties();
                prop.load(r);
                update(prop);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                IOUtilities.closeStream(r);
                IOUtilities.closeStream(is);
            }
        }
    }

    /**
     * Copies every name from p, including names p only has through its defaults, and overwrites
     * any key already set here. A null p does nothing.
     */
    public void update(java.util.Properties p)
    {
        if (p == null)
        {
            return;
        }
        Enumeration<?> ns = p.propertyNames();
        String k;
        String v;
        while (ns.hasMoreElements())
        {
            k = (String) ns.nextElement();
            v = p.getProperty(k);
            setProperty(k, v);
        }
    }

    public String getString(String key)
    {
        return getString(key, null);
    }

    /**
     * A key whose value is empty, as in "name=", returns def, just like a missing key.
     */
    public String getString(String key, String def)
    {
        String prop = getProperty(key, def);
        if (!TextUtils.isEmpty(prop))
        {
            return prop;
        }
        else
        {
            return def;
        }
    }

    public int getInt(String key)
    {
        return getInt(key, 0);
    }

    public int getInt(String key, int def)
    {
        // A missing key yields String.valueOf(def), which parses back to def, e.g. 5 -> "5" -> 5.
        // A value such as "abc" throws NumberFormatException and also falls back to def.
        String prop = getProperty(key, String.valueOf(def));
        if (!TextUtils.isEmpty(prop))
        {
            try {
                return Integer.valueOf(prop);
            } catch (NumberFormatException e) {
            }
        }

        return def;
    }

    public long getLong(String key)
    {
        return getLong(key, 0);
    }

    public long getLong(String key, long def)
    {
        // Same fallback as getInt, but parsed as a long, so values past the int range are
        // accepted.
        String prop = getProperty(key, String.valueOf(def));
        if (!TextUtils.isEmpty(prop))
        {
            try {
                return Long.valueOf(prop);
            } catch (NumberFormatException e) {
            }
        }

        return def;
    }

    public boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def)
    {
        // A missing key maps back to def through "true" or "false". Any non-empty value not in
        // TRUE_VALUES returns false, e.g. "2" or "off". Only an empty value returns def.
        String prop = getProperty(key, String.valueOf(def));
        if (!TextUtils.isEmpty(prop))
        {
            try {
                for (String val : TRUE_VALUES) {
                    if (prop.equalsIgnoreCase(val)) {
                        return true;
                    }
                }
                return false;
            } catch (NumberFormatException e) {
            }
        }

        return def;
    }
}
