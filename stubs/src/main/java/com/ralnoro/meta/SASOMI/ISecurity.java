/* Stand-in for the outside interface com.ralnoro.meta.SASOMI.ISecurity, written from this project's calls. */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

public interface ISecurity {
  void IsAuthorized(String identity, String resource, String permission, StringHolder condition, BooleanHolder authorized) throws Exception;
  void GetAuthorizations(String type, String identity, String resource, String permissions, VariableArray2dOfStringHolder result) throws Exception;
}
