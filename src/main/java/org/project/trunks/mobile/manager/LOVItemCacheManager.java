/*
 * Caches option lists per source name for the whole process. The first request for a source loads
 * it through LOVItem.loadValuesFromXML and stores it, and later requests reuse the stored list.
 * Each caller gets a fresh copy, optionally with a blank leading entry, so adding or removing
 * entries in the returned list leaves the cache unchanged.
 */
package org.project.trunks.mobile.manager;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.data.LOVItem;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.dto.TOptionValueDTO;

public class LOVItemCacheManager {
   static TLogger logger = new TLogger(LOVItemCacheManager.class);
   private static LOVItemCacheManager _instance = null;
   /**
    * The key is the source name alone, so a later call with another form org id but the same
    * source name gets the list loaded for the first id.
    */
   protected HashMap<String, ArrayList<TOptionValueDTO>> hmLOVItems = new HashMap();

   /**
    * Creates the shared instance on first use and returns the same one afterwards.
    */
   public static LOVItemCacheManager getInstance() {
      if (_instance == null) {
         _instance = new LOVItemCacheManager();
      }

      return _instance;
   }

   public ArrayList<TOptionValueDTO> getLOVItems(int pWebFormOrgId, String pSourceName) throws Exception {
      return this.getLOVItems(pWebFormOrgId, pSourceName, false, (String)null);
   }

   public ArrayList<TOptionValueDTO> getLOVItems(int pWebFormOrgId, String pSourceName, boolean pWithEmptyItem, String pEmptyItemLib) throws Exception {
      Object lovItems;
      // A null lookup means the source is not loaded yet. A loaded empty list is stored and
      // reused, not reloaded.
      if ((lovItems = (ArrayList)this.hmLOVItems.get(pSourceName)) == null) {
         ArrayList<TOptionValueDTO> list = LOVItem.loadValuesFromXML(pWebFormOrgId, pSourceName);
         this.hmLOVItems.put(pSourceName, list);
         lovItems = list;
      }

      logger.v("<<<< LOVItemCacheManager.getLOVItems[" + pSourceName + "].count = " + ((ArrayList)lovItems).size());
      ArrayList<TOptionValueDTO> copyOfLovItems = new ArrayList();
      copyOfLovItems.addAll((ArrayList)lovItems);
      if (pWithEmptyItem) {
         // The blank entry goes at index 0 of the copy only. Its label comes from getNString of
         // pEmptyItemLib. For example, three cached items give a four-item result.
         copyOfLovItems.add(0, new LOVItem("", StringUtilities.getNString(pEmptyItemLib)));
      }

      return copyOfLovItems;
   }
}
