package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.text.Message;

/**
 * This utility class is responsible for building the standard status messages
 * that are sent out to the {@link StatusListener} during analysis and import. 
 *
 */
public class StatusMessageUtil
  {
	  /**
	   * Used to create empty status messages.
	   */
	  private static String EMPTY_STRING = "";
	  
      /**
       * This standard message indicates that an object is in the process of being
       * imported.  It displays the metadata type name of the object and the object
       * name being imported -- the only two pieces of information needed to 
       * describe the current operation in a meaningful manner for end-users.
       * 
       * @param type  The source metadata type of the object being imported.  May be
       * <code>null</code>, in which case an empty <code>String</code> is returned.
       *
       * @param objectName The source name of the object being imported.
       * 
       * @return a standard status message containing the specified metadata type
       * and object name.
       */
      public static String createStatusMessageForObject(TypeInterface type, String objectName)
        {
    	  	// Every builder delegates to createTypeMessage, which returns "" when the type is
    	  	// null. The type's display name is always format argument 0.
    	  	return createTypeMessage("StatusMessageUtil.DefaultObjectMessage.fmt.txt",
	        						 type,
	        						 objectName);         	
        }
      /**
       * This method further extends {@link #createStatusMessageForObject(TypeInterface, String)} and
       * contains the name of the object being imported, as well the current
       * index and total count number.
       *
       * @param type The source metadata type of the object being imported.  May be 
       * <code>null</code>, in which case an empty <code>String</code> is returned.
       *
       * @param objectName The source name of the object being imported.
       *
       * @param index Represents the current index that is in the process of 
       * being imported.  For example, if this number is 5, the status message
       * will indicate that "Import object 5 of ..." is occurring.
       *
       * @param totalCount The total count of all of the objects being importing.
       * For example, if this number is 20, the status message will indicate
       * that "...Import object X of 20..." is occurring.
       * 
       * @return the standard status message indicating that the current index
       * of the total number of objects is being imported
       */
      public static String createStatusMessageForObject( TypeInterface type, 
    		  											 String objectName, 
    		  											 int index, 
    		  											 int totalCount )
        {
    	  	// Argument order is type, index, total count, then name. The resource pattern must
    	  	// place its placeholders to match.
    	  	return createTypeMessage("StatusMessageUtil.DefaultObjectMessageAndCount.fmt.txt", 
    	  							 type,
    	  							 new Integer(index),
    	  							 new Integer(totalCount),
    	        					 objectName);
        }
      /**
       * Creates the default status message showing that an object is in the 
       * process of being analyzed.
       *
       * @param type  The source metadata type of the object being analyzed.  
       * May be <code>null</code>, in which case an empty <code>String</code>
       * is returned.
       * 
       * @return the default status message showing that an object is in 
       * the process of being analyzed.
       */
      public static String createDefaultAnalyzingMessage(TypeInterface type)
        {
    	  	return createTypeMessage("StatusMessageUtil.DefaultAnalyzeMessage.fmt.txt", type);
        }
      
      /**
       * Creates a message showing the type and name of the object currently 
       * being analyzed.
       * 
       * @param type  The source metadata type of the object being analyzed.  
       * May be <code>null</code>, in which case an empty <code>String</code>
       * is returned.
       *
       * @param objectName The source name of the object being analyzed.
       *
       * @return a status message showing the type and name of the object currently 
       * being analyzed.
       * 
       * @see {@link #createDefaultAnalyzingMessage(TypeInterface)}
       */
      public static String createAnalyzingMessage(TypeInterface type,
    		  									  String objectName)
        {
    	  	return createTypeMessage("StatusMessageUtil.AnalyzeMessageWithName.fmt.txt", type, objectName);
        }
      /**
       * This method further extends {@link #createAnalyzingMessage(TypeInterface, java.lang.String)} and
       * contains the name of the object being analyzed, as well the current
       * index and total count number.
       *
       * @param type  The source metadata type of the object being analyzed.  
       * May be <code>null</code>, in which case an empty <code>String</code>
       * is returned.
       *
       * @param objectName The source name of the object being analyzed.
       * 
       * @param index Represents the current index that is in the process of 
       * being analyzed. For example, if this number is 5, the status 
       * message will indicate that 
       * "Analyzing object 5 of ..." is occurring.
       *
       * @param totalCount The total count of all of the objects being analyzing.
       * For example, if this number is 20, the status message will indicate
       * that "...analyzing object X of 20..." is occurring.
       * 
       * @return a status message containing the current index of the total number
       * of objects analyzed
       * 
       * @see {@link #createAnalyzingMessage(TypeInterface, java.lang.String)}
       */
      public static String createAnalyzingMessage(TypeInterface type, 
    		  									  String objectName,
    		  									  int index,
    		  									  int totalCount)
      	{
    	  	// Same argument order as the import message: type, index, total count, name.
    	  	return createTypeMessage("StatusMessageUtil.AnalyzeMessageWithNameAndCount.fmt.txt", 
    	  							 type, 
    	  							 new Integer(index),
    	  							 new Integer(totalCount),								  
    	  							 objectName);              	
      	}
      /**
       * Creates a standard message that contains an object's type name and 
       * descriptive details of what is currently occurring. For example,
       * details may be "reading parent objects" or "reading promotion 
       * definitions."  Details must be pre-localized and should not be hardcoded.
       * 
       * @param type  The source metadata type of the object being analyzed.  
       * May be <code>null</code>, in which case an empty <code>String</code>
       * is returned.
       *
       * @param details The details to be printed within the standard message.
       *
       * @return a standard message that contains an object's type name and 
       * descriptive details of what is currently occurring.
       */
      public static String createAnalyzingMessageWithDetails(TypeInterface type, String details)
        {
    	  	return createTypeMessage("StatusMessageUtil.AnalyzeMessageWithDetails.fmt.txt",
    	  							  type,
    	  							  details);        	
        }      

      /**
       * Creates a default update message containing the metadata type of the
       * object currently being updated.
       * 
       * @param type  The source metadata type of the object being updated.  
       * May be <code>null</code>, in which case an empty <code>String</code>
       * is returned.
       * 
       * @return a default update message containing the metadata type of the
       * object currently being updated.
       */
      public static String createDefaultUpdatingMessage(TypeInterface type)
        {
    	  	return createTypeMessage("StatusMessageUtil.DefaultUpdateMessage.fmt.txt",
    	  							 type);
        }
      
      /**
       * Creates a message showing the type and name of the object currently 
       * being updated.
       * 
       * @param type  The source metadata type of the object being updated.  
       * May be <code>null</code>, in which case an empty <code>String</code>
       * is returned.
       *
       * @param objectName The name of the object being updating.
       * 
       * @return a status message showing the type and name of the object 
       * currently being updated.
       * 
       * @see {@link #createDefaultUpdatingMessage(TypeInterface)}
       */      
      public static String createUpdatingMessage(TypeInterface type, String objectName)
        {
    	  	return createTypeMessage("StatusMessageUtil.UpdateMessageWithName.fmt.txt",
    	  							 type,
    	  							 objectName);        	
        }
      /**
       * This method further extends {@link #createUpdatingMessage(TypeInterface, String)}
       * by containing the name of the object being updated, as well as the 
       * current index and total count number.
       * 
       * @param type  The source metadata type of the object being updating.  
       * May be <code>null</code>, in which case an empty <code>String</code>
       * is returned.
       *
       * @param objectName The name of the object being updating.
       * 
       * @param index Represents the current index that is in the process of 
       * being updated.  For example, if this number is 5, the status message 
       * is indicating that "Updating object 5 of ..." is occurring.
       *
       * @param totalCount The total count of all of the objects being updated.
       * For example, if this number is 20, the status message will indicate
       * that "...Updating object X of 20..." is occurring.
       * 
       * @return a status message showing the type and name of the object 
       * currently being updated.
       * 
       * @see {@link #createUpdatingMessage(TypeInterface, java.lang.String)}
       */
      public static String createUpdatingMessage(TypeInterface type, 
    		  									 String objectName,
    		  									 int index,
    		  									 int totalCount)
        {
    	  	return createTypeMessage("StatusMessageUtil.UpdateMessageWithNameAndCount.fmt.txt",
    	  		 					 type, 
    	  		 					 new Integer(index),
    	  		 					 new Integer(totalCount),
    	  		 					 objectName);
        }
      
      /**
       * Creates a standard message that contains an object's type name and 
       * descriptive details of what is currently occurring. For example,
       * details may be "reading parent objects" or "reading promotion 
       * definitions."  Details must be pre-localized and should not be hardcoded.
       * 
       * @param type  The source metadata type of the object being updated.  
       * May be <code>null</code>, in which case an empty <code>String</code>
       * is returned.
       *
       * @param details The details to be printed within the standard message
       * 
       * @return a standard message that contains an object's type name and 
       * descriptive details of what is currently occurring.
       */
      public static String createUpdatingMessageWithDetails(TypeInterface type, String details)
        {
    	  	return createTypeMessage("StatusMessageUtil.UpdateMessageWithDetails.fmt.txt",
    	  							 type,
    	  							 details);    	  			
        }  
      
      private static String createTypeMessage(String resourceKey, TypeInterface type)
        {
    	  // A null type gives an empty message without a resource lookup, so the listener can
    	  // receive "".
    	  if (type == null) return EMPTY_STRING;
    	  return Message.format(RB.getResources(), 
    			  				resourceKey, 
    			  				type.getDisplayType());
        }
	  private static String createTypeMessage(String resourceKey, TypeInterface type, Object param1)
	    {
   	  		if (type == null) return EMPTY_STRING;
   	  		return Message.format(RB.getResources(), 
   	  							  resourceKey, 
   	  							  type.getDisplayType(), 
   	  							  param1);
    	}
	  /**
	   * Arguments 1 to 3 are passed through in order after the display type.
	   */
	  private static String createTypeMessage(String resourceKey, TypeInterface type, Object param1,
			  								  Object param2, Object param3)
	    {
	      if (type == null) return EMPTY_STRING;
	      return Message.format(RB.getResources(), 
				resourceKey, 
				type.getDisplayType(), 
				param1,
				param2,
				param3);
	    }
  }
