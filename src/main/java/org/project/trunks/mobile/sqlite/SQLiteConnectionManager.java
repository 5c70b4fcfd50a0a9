/*
 * Builds the app's database manager by reflection. It reads the class name from the DB_MANAGER
 * entry of the manager properties and calls that class's public constructor that takes a Context.
 */
package org.project.trunks.mobile.sqlite;

import android.content.Context;

import org.project.trunks.utilities.Properties;

public class SQLiteConnectionManager {
   public static GenericDBManager getManager(Context _context) throws Exception {
      String className = Properties.getProperty("manager", "DB_MANAGER");
      if (className == null) {
         throw new Exception(className + " not found");
      } else {
         Object manager = null;
         Object[] parametersKO = new Object[]{_context};
         Class[] parametersK = new Class[]{Context.class};
         // The named class needs a public (Context) constructor and must extend GenericDBManager.
         // Otherwise Class.forName, getConstructor or the cast below throws to the caller.
         manager = Class.forName(className).getConstructor(parametersK).newInstance(parametersKO);
         return (GenericDBManager)manager;
      }
   }
}
