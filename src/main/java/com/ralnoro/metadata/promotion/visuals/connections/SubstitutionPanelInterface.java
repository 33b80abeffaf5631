package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.SubstitutionTypeInterface;

import java.util.List;

/** Panel to display substituions for a substitution type
  */
public interface SubstitutionPanelInterface extends PromptingPanelInterface {

	/** Return the selected substitution type 
	  */
	SubstitutionTypeInterface getSubstitutionType();
	
	/** Return the selected substitutions */
	List getSubstitutions();

}
