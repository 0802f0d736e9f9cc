package com.zaldenex.framework11.android;

import android.content.Context;

import com.zaldenex.framework11.AbstractBackend;

/**
 * Android specific Backend implementation that sets the proper Context in the Java Backend so
 * we can perform certain actions that require the Android SDK.
 */
public class Backend extends AbstractBackend
{
   public static Context APP_CONTEXT;

   public Backend(final Context c)
   {
      super();

      APP_CONTEXT = c;
   }
}
