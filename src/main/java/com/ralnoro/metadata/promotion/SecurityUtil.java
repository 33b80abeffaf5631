package com.ralnoro.metadata.promotion;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;

import java.rmi.RemoteException;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/** Short cuts for ISecurity connections and authorization checks on
 * metadata objects and folders.
 */
public class SecurityUtil
  {
	/** The user wants to write the metadata object. */
    public static final String PERMISSION_WRITEMETADATA 	  = "WriteMetadata";

    /** The user wants to write the metadata object's member. */
    public static final String PERMISSION_WRITEMEMBERMETADATA = "WriteMemberMetadata";

    /** The user wants to read the metadata object. */
    public static final String PERMISSION_READMETADATA = "ReadMetadata";

    /** This method is just a short cut to make a ISecurity connection. 
     * The ISecurity connection is really a connection to the metadata 
     * server.
     **/
    public static ISecurity makeISecurityConnection(MdFactory factory) 
      throws RemoteException, MdException
      {
        // The connection reuses the factory's current CMR handle. Callers must release it with
        // closeISecurityConnection.
        ISecurity iSec = factory.getConnection().MakeISecurityConnection(factory.getConnection().getCMRHandle());
        return iSec;
      }

    /** This method is just a short cut to close a previous opened
     * ISecurity connection.
     **/
    public static void closeISecurityConnection(MdFactory factory, ISecurity iSec)
      throws RemoteException, MdException
      {
        // A null connection is ignored, so this can be called on a connection that failed to open.
        if (iSec != null)
          factory.getConnection().closeISecurityConnection(iSec);
      }

    /** This method is just a short cut to check write authorization
     * for a single metadata object, on behalf the current user.
     * @param metadataType The metadata type of the object.
     * */ 
    public static boolean isWriteAuthorized(ISecurity isec, String metadataType, String metadataID)
      throws MdException
      {
      	// The resource takes the form "OMSOBJ:<type>/<id>", for example "OMSOBJ:Table/A1.B2".
      	String resource = new StringBuffer().append("OMSOBJ:")
      									    .append(metadataType)
      									    .append("/")
      									    .append(metadataID).toString();
        StringHolder permissionCondition = new StringHolder();
        BooleanHolder authorized = new BooleanHolder();
        boolean result = false;
        try
          {
            // The empty first argument makes the check apply to the current user. The returned
            // permission condition is not examined.
            isec.IsAuthorized("", resource, PERMISSION_WRITEMETADATA, permissionCondition, authorized);
            result = authorized.value;
          }
        catch (Exception e)
          {
            // Any failure, including a CORBA error, is rethrown as MdException, so callers handle
            // a single exception type.
            throw new MdException(e);
          }
        return result;
      }

    /**
     * This method is just a short cut to check write authorization
     * for a Tree folder, on behalf of the current user.
     */
    public static boolean isFolderWriteAuthorized(ISecurity isec, String folderID)
      throws MdException
      {
    	// The check uses a URI against the folder's tree, with
    	// access WriteMemberMetadata.
    	//   
    	String resource = new StringBuffer().append("OMSOBJ:Tree/")
											.append(folderID).toString();
    	
        // Folders are checked with WriteMemberMetadata on the Tree object rather than
        // WriteMetadata.
        StringHolder permissionCondition = new StringHolder();
        BooleanHolder authorized = new BooleanHolder();
        boolean result = false;
        try
          {
            isec.IsAuthorized("", resource, PERMISSION_WRITEMEMBERMETADATA, permissionCondition, authorized);
            result = authorized.value;
          }
        catch (Exception e)
          {
            throw new MdException(e);
          }
        return result;
      }

    /** This method returns the total number of metadata objects that exist,
     * for the specified XMLSelect query, without considering matching
     * user permissions.
     * */
    public static int getCountNoSecurity(ISecurity isec, String reposID, String xmlSelect, String metadataType)
      throws MdException
      {
        VariableArray2dOfStringHolder result = new VariableArray2dOfStringHolder();

        // Passed unchanged into the Flags element of the request.
        int flags = 384;
        
        StringBuffer buffer = new StringBuffer();
        // The GetMetadataObjects request is assembled as a string, with the caller's XMLSelect
        // inserted verbatim inside the options element.
        buffer.append("<GetMetadataObjects>");
        buffer.append(new StringBuffer().append("  <Reposid>").append(reposID).append("</Reposid>").toString());
        buffer.append(new StringBuffer().append("  <Type>").append(metadataType).append("</Type>").toString());
        buffer.append("  <Objects/>");
        buffer.append("  <NS>SAS</NS>");
        buffer.append(new StringBuffer().append("  <Flags>").append(flags).append("</Flags>").toString());
        buffer.append("  <options>");
        buffer.append(xmlSelect);
        buffer.append("  </options>");
        buffer.append("</GetMetadataObjects>");
        
        try
          {
            isec.GetAuthorizations("getCountNoSecurity", "",buffer.toString(), "", result);
          }
        catch (Exception t)
          {
            throw new MdException(t);
          }
        if (result != null)
          {
    	    // return the value from the second column of the first row.
            String string = result.value[0][1];
    	    // The count comes from row 0, column 1 of the result. A non-numeric cell throws
    	    // NumberFormatException.
    	    int count = Integer.parseInt(string);
    	    return count;
          }
        else
          {
            return 0;
          }         
      }
  }
