package com.ralnoro.metadata.promotion;

/**
 * The ConnectionSearchInterface is implemented by connection types that can
 * search for target connections using search criteria.
 */
public interface ConnectionSearchInterface {

   /**
    *  Generates the search criteria based on the source connection and a 
    *  string that identifies it.
    *
    *  @param source the source connection
    *  @param searchString the string to use (from the connection properties file)
    *
    *  @return  the typed search criteria for the source connection
    *
    *  @throws MetadataPromotionException if implemented operation errors occur
    */
   SearchCriteria generateSearchCriteria(SourceConnectionInterface source, String searchString)
         throws MetadataPromotionException;
   
   /**
    *  Returns true if this connection is contained by a folder.
    */
   boolean isContainedByFolder();
   
}
