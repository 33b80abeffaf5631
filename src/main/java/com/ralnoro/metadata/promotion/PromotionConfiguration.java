/*
 * Holds mutable promotion settings behind plain getters and setters: an int promotion type, which
 * is zero until set, and batch and install flags, which start false.
 */
package com.ralnoro.metadata.promotion;

public class PromotionConfiguration
{
	private boolean _batch = false;
	private boolean _install = false;
	private  int _type;
	
	public int getPromotionType()
	{
		return _type;
	}
	
	public boolean isInstallProcess()
	{
		return _install;
	}
	
	public boolean isBatchProcess()
	{
		return _batch;
	}
   
   /**
    * Any int is stored as given, with no range check.
    */
   public void setPromotionType(int type)
   {
      _type = type;
   }
	
	public void setInstallProcess( boolean install )
	{
		_install = install;
	}
	
	public void setBatchProcess( boolean batch )
	{
		_batch = batch;
	}
}
